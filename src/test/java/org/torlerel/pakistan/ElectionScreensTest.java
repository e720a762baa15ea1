/*
 * Runs whole user journeys for three roles: polling agent, candidate and executive. The tests rely
 * on the fixed data the server answers with while StandInRule is in place, so names, counts and
 * vote totals can be matched exactly. agent() signs in a polling agent after pointing external
 * storage at a temp folder, and grants camera and storage permissions. takePhoto plays the camera
 * app, and save confirms the dialog that sends the result. Answers arrive from background tasks,
 * so checks go through App's waitFor helpers. Public-result pages are reached by menu ids built
 * from PUBLIC_RESULT_ITEM plus a RequestType ordinal.
 */
package org.torlerel.pakistan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElectionScreensTest {

    /**
     * A JUnit rule, so its setup and teardown wrap every test in the class.
     */
    @Rule
    public StandInRule standIn = new StandInRule();

    /** Shared storage that holds DCIM as on a phone; one for all tests, as FileProvider keeps it. */
    private static Path sdcard;

    /** Signs in as the polling agent of NA-1's station 2 and waits for its candidates. */
    private static MainActivity agent() throws Exception {
        // Created on the first call only; being static, it outlives each test's fresh application.
        if (sdcard == null) {
            sdcard = Files.createTempDirectory("sdcard");
        }
        // The external storage root and the public directories both point to the same folder, so
        // the DCIM path the app builds lies under it.
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        MainActivity activity = App.signIn("agent1", "agent123");
        // Granted before the capture button is ever tapped.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A candidate's name showing means the station's candidate list has loaded.
        App.waitForText(activity, "Imran Qureshi");
        return activity;
    }

    /** Taps the capture button and plays the camera app: a JPEG into EXTRA_OUTPUT, RESULT_OK. */
    private static void takePhoto(MainActivity activity) throws Exception {
        activity.findViewById(R.id.btn_upload).performClick();
        // Takes the started intent off the shadow's queue; its EXTRA_OUTPUT Uri is where the app
        // expects the photo.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 2048 x 1536 photo; the first test checks that the app shrinks it to 1024 x 768, half
        // on each side.
        Bitmap photo = Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 180, 120));
        // Written through the content resolver as a camera app would, so the Uri works whatever
        // scheme the app gave it.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result intent is empty, so the app must read the photo from the output Uri, not from
        // the result data.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /** Taps save and confirms. */
    private static void save(MainActivity activity) {
        activity.findViewById(R.id.btn_save).performClick();
        // Valid only when the save tap showed a dialog; the refusal test checks that none appears.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is what sends the result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void agentSendsTheResultWithItsPhotoAndSeesItKept() throws Exception {
        final MainActivity activity = agent();
        takePhoto(activity);

        Button upload = (Button) activity.findViewById(R.id.btn_upload);
        // After the photo arrives, the button text changes and its tag holds the path of the
        // compressed copy.
        assertEquals("Image Captured", upload.getText().toString());
        File compressed = new File(upload.getTag().toString());
        Bitmap sent = BitmapFactory.decodeFile(compressed.getPath());
        assertEquals(1024, sent.getWidth());
        assertEquals(768, sent.getHeight());
        // The Base64 of the compressed file decodes back to its exact bytes, so what is sent is
        // that file unchanged.
        assertArrayEquals(Files.readAllBytes(compressed.toPath()),
                Base64.decode(Session.ConvertImageToBase64(Uri.fromFile(compressed), activity), Base64.DEFAULT));

        save(activity);
        // The success toast appears once the upload answer reaches the main thread.
        App.waitForToast(activity.getString(R.string.text_successfully_uploaded));
        // The screen then switches to ViewFragment, which shows the station and its kept result.
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return App.screen(activity) instanceof ViewFragment;
            }
        });
        App.waitForText(activity, "Girls Primary School Hayatabad (result submitted)");
        // These are consecutive lines of one candidate row: name, party and vote count.
        App.waitForText(activity, "Nadia Hussain\nPeople's Justice League\n295\n");
        assertEquals("2", text(activity, R.id.txt_candidate_id));
    }

    @Test
    public void saveWithoutAUsablePhotoIsRefused() throws Exception {
        MainActivity activity = agent();
        // No photo has been taken yet, so the save tap must refuse with a toast and open no
        // dialog.
        activity.findViewById(R.id.btn_save).performClick();

        assertEquals("Capture Result Image", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The camera app answers OK but has written no photo.
        activity.findViewById(R.id.btn_upload).performClick();
        // The camera result is OK, but nothing was written to the output Uri.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        // Clears the first toast, so the next check can pass only on a new one.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("Capture Result Image", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void captureIsNotStartedWithoutACameraFolder() throws Exception {
        MainActivity activity = agent();
        // A separate storage folder, used only by this test.
        Path storage = Files.createTempDirectory("storage");
        Files.createDirectory(storage.resolve("DCIM"));
        // Camera names a place that can't be a folder, as on storage that refuses one.
        Files.createSymbolicLink(storage.resolve("DCIM/Camera"), Files.createFile(storage.resolve("file")).resolve("Camera"));
        // Only the public directory moves; the external storage root still points at sdcard.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);

        activity.findViewById(R.id.btn_upload).performClick();
        assertEquals("failed to capture", ShadowToast.getTextOfLatestToast());
        // The failure means no camera intent was started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void leavingAScreenWhileItLoadsKeepsTheAppRunning() throws Exception {
        MainActivity activity = agent();
        // Three menu screens plus the constituency public result, whose id is PUBLIC_RESULT_ITEM
        // plus the HalqaResult ordinal.
        int[] screens = {R.id.menu_pending, R.id.menu_declared, R.id.menu_result,
                MainActivity.PUBLIC_RESULT_ITEM + RequestType.HalqaResult.ordinal()};
        for (int item : screens) {
            shadowOf(activity).clickMenuItem(item);
            // One looper pass lets the screen start loading, and pressing back leaves it at once.
            // settle then lets its background task finish and post into a screen that is no longer
            // shown. The loop passes if none of this throws.
            shadowOf(Looper.getMainLooper()).idle();
            activity.onBackPressed();
            App.settle();
        }
        // The agent's own screen must still capture and save afterwards.
        takePhoto(activity);
        save(activity);
        // Logs out right after save, while the upload may still be running, then settles.
        shadowOf(activity).clickMenuItem(R.id.menu_logout);
        App.settle();

        MainActivity executive = App.signIn("exec1", "exec123");
        // The executive's refresh is followed at once by logout, so its load ends after the user
        // has left.
        executive.findViewById(R.id.img_refresh_ev).performClick();
        shadowOf(executive).clickMenuItem(R.id.menu_logout);
        App.settle();
        // The login form showing means logout brought the sign-in screen back.
        assertEquals(View.VISIBLE, executive.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void secondUploadGetsAlreadySubmitted() throws Exception {
        MainActivity activity = agent();
        takePhoto(activity);
        save(activity);
        App.waitForToast(activity.getString(R.string.text_successfully_uploaded));
        // The first upload is accepted and the station shows as submitted.
        App.waitForText(activity, "(result submitted)");

        // Back returns to the candidate list for a second photo and save.
        activity.onBackPressed();
        App.waitForText(activity, "Imran Qureshi");
        takePhoto(activity);
        save(activity);
        App.waitForToast(activity.getString(R.string.error_result_already_submitted));
        // The server refuses the repeat, so the app shows the matching error toast and disables
        // save.
        assertFalse(activity.findViewById(R.id.btn_save).isEnabled());
    }

    @Test
    public void candidateSeesTheWholeConstituencyAndRefreshes() throws Exception {
        final MainActivity activity = App.signIn("candidate1", "cand123");
        // The header counts declared stations against the constituency's total.
        App.waitForText(activity, "NA-1 Peshawar I: 1 of 3 stations declared");
        App.waitForText(activity, "Imran Qureshi\nGreen Crescent Party\n420\n");
        assertEquals("Imran Qureshi", text(activity, R.id.txt_name));
        assertEquals("0", text(activity, R.id.txt_candidate_id));

        final String loadedAt = text(activity, R.id.txt_last_updated);
        // Sleeps just over a second before refreshing, so a new load time can differ from the
        // first even when it is shown only to the second.
        Thread.sleep(1100);
        activity.findViewById(R.id.img_refresh).performClick();
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done once the last-updated text differs from the one at first load.
                return !loadedAt.equals(text(activity, R.id.txt_last_updated));
            }
        });
    }

    @Test
    public void executiveSeesTopThreeOfConstituenciesStillCounting() throws Exception {
        final MainActivity activity = App.signIn("exec1", "exec123");
        // The executive's name is in place as soon as signIn returns.
        assertEquals("Farah Siddiqui", text(activity, R.id.txt_name_ev));

        activity.findViewById(R.id.img_refresh_ev).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.lsExView);
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is set only once the refresh answer has been handled.
                return list.getAdapter() != null;
            }
        });
        // Four constituencies are still counting in the fixed data.
        assertEquals(4, list.getAdapter().getCount());
        // A null convertView and a throwaway parent make the adapter inflate a new row.
        View row = list.getAdapter().getView(1, null, new FrameLayout(activity));
        // The row's lines are: constituency, declared stations, " / ", total stations, then rank,
        // name and votes for each of the top three.
        assertEquals("PP-1\n2\n / \n3\n1\nMariam Javed\n650\n2\nShahid Iqbal\n620\n3\nUsman Ghani\n390\n",
                App.texts(row));

        // A constituency with two result rows so far.
        ArrayList<ExecutiveViewDTO> rows = new ArrayList<>();
        rows.add(new ExecutiveViewDTO(new JSONObject().put("Declared_Polling_Station", 1)
                .put("CandidateName", "Asma Rauf").put("VoteCount", 120)));
        rows.add(new ExecutiveViewDTO(new JSONObject().put("Declared_Polling_Station", 1)
                .put("CandidateName", "Bilal Shah").put("VoteCount", 80)));
        ((ExecutiveViewListAdapter) list.getAdapter()).add(new ExecutiveViewResults(
                new ConstituencyDTO(new JSONObject().put("ConstituencyId", "NA-9").put("PollingStations", 2)), rows));
        // add appends, so the new constituency is row 4 of 5.
        assertEquals(5, list.getAdapter().getCount());
        row = list.getAdapter().getView(4, null, new FrameLayout(activity));
        // With only two result rows, the third rank number is still shown, with no name or vote
        // after it.
        assertEquals("NA-9\n1\n / \n2\n1\nAsma Rauf\n120\n2\nBilal Shah\n80\n3\n", App.texts(row));
    }

    @Test
    public void submittedStationMovesFromPendingToDeclared() throws Exception {
        MainActivity activity = agent();
        shadowOf(activity).clickMenuItem(R.id.menu_pending);
        // The pending list's lines are: list position, station name, station number.
        App.waitForText(activity, "1\nGirls Primary School Hayatabad\n2\n2\nCommunity Hall Saddar\n3\n");

        activity.onBackPressed();
        App.waitForText(activity, "Imran Qureshi");
        takePhoto(activity);
        save(activity);
        App.waitForText(activity, "(result submitted)");

        shadowOf(activity).clickMenuItem(R.id.menu_pending);
        App.waitForText(activity, "1\nCommunity Hall Saddar\n3\n");
        // After the submission, one station is left pending.
        assertEquals(1, ((ListView) activity.findViewById(R.id.lsPendingResults)).getAdapter().getCount());
        shadowOf(activity).clickMenuItem(R.id.menu_declared);
        // The submitted station now follows the one declared before it.
        App.waitForText(activity, "1\nGovt. High School No. 1\n1\n2\nGirls Primary School Hayatabad\n2\n");
    }

    @Test
    public void publicResultsByAssemblyAndConstituency() {
        MainActivity activity = App.signIn("exec1", "exec123");
        // Each page shows its title, a header row and then its first row; the votes and seats
        // pages differ only in the last header.
        String votes = "\n#\nParty\nPID\nVote\n1\n", seats = "\n#\nParty\nPID\nSeats\n1\n";
        String[][] expected = {
                {"NAVotes", "National Assembly Votes" + votes + "Green Crescent Party\n1\n1363\n"},
                {"PunjabVotes", "Punjab Assembly Votes" + votes + "National Unity Movement\n3\n650\n"},
                {"SindhVotes", "Sindh Assembly Votes" + votes + "People's Justice League\n2\n1190\n"},
                {"KPKVotes", "KPK Assembly Votes" + votes + "National Unity Movement\n3\n0\n"},
                {"BalochistanVotes", "Balochistan Assembly Votes" + votes + "Independent\n4\n350\n"},
                {"NationalSeats", "National Assembly Seats" + seats + "Green Crescent Party\n1\n1\n"},
                {"PunjabSeats", "Punjab Assembly Seats" + seats + "Green Crescent Party\n1\n0\n"},
                {"SindhSeats", "Sindh Assembly Seats" + seats + "People's Justice League\n2\n1\n"},
                {"KPKSeats", "KPK Assembly Seats" + seats + "National Unity Movement\n3\n0\n"},
                {"BalochistanSeats", "Balochistan Assembly Seats" + seats + "Independent\n4\n0\n"},
                {"HalqaResult", "NA-1\n#\nCandidate\nParty\nVote\n1\nImran Qureshi\nGreen Crescent Party\n420\n"},
        };
        for (String[] row : expected) {
            // valueOf needs row[0] to be an exact RequestType name; its ordinal turns it into the
            // menu id.
            shadowOf(activity).clickMenuItem(MainActivity.PUBLIC_RESULT_ITEM + RequestType.valueOf(row[0]).ordinal());
            App.waitForText(activity, row[1]);
        }
    }
}

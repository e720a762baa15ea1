package org.torlerel.pakistan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void signInShowsTheRolesScreenAndRemembersTheConsumer() throws Exception {
        MainActivity activity = App.signIn("agent1", "agent123");

        assertTrue(App.screen(activity) instanceof DetailsFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.login_form).getVisibility());
        assertEquals("Sana Malik", ((TextView) activity.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(2, Session.getUserDTO().getPolling_station_no());

        ConsumerDTO remembered = new ConsumerDAO(activity).getConsumer();
        assertEquals(1002, remembered.getConsumerId());
        assertEquals("agent1", remembered.getUserName());
        assertEquals(Session.getMD5Hex("agent123"), remembered.getPassword());
        assertEquals(10, Session.getConsumerDTO().getBillingDate());
    }

    @Test
    public void otherRolesGetTheirOwnScreens() {
        assertTrue(App.screen(App.signIn("exec1", "exec123")) instanceof ExecutiveFragment);
        assertTrue(App.screen(App.signIn("candidate1", "cand123")) instanceof ViewFragment);
    }

    @Test
    public void wrongPasswordLeavesTheFormWithTheError() {
        final MainActivity activity = App.start();
        App.submit(activity, "agent1", "wrong");
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });

        String error = ShadowToast.getTextOfLatestToast();
        assertTrue(error, error.contains("Authentication failed"));
        assertEquals(error, ((EditText) activity.findViewById(R.id.txt_password)).getError().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
        assertNull(App.screen(activity));
        assertNull(Session.getUserDTO());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
        MainActivity activity = App.start();
        App.submit(activity, "agent1", "");
        Thread.sleep(1500);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.error_field_required),
                ((EditText) activity.findViewById(R.id.txt_password)).getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(App.screen(activity));
    }

    @Test
    public void logOutForgetsTheConsumerAndShowsTheForm() {
        MainActivity activity = App.signIn("agent1", "agent123");
        App.waitForText(activity, "Imran Qureshi");
        shadowOf(activity).clickMenuItem(R.id.menu_logout);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
        assertNull(App.screen(activity));
        assertNull(new ConsumerDAO(activity).getConsumer());
    }
}

/*
 * Robolectric tests of the settings screens after signing in: the password change, the billing day
 * with its apply-from date, and the language choice. Helpers walk from MainActivity's settings
 * menu item into SettingsActivity and then to the password or date screen by clicking its rows.
 * Each test checks both what the screen shows and what ConsumerDAO and Session then hold.
 */
package org.torlerel.pakistan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    private static SettingsActivity settings() {
        // Every test starts from a signed-in MainActivity, so Session and the local consumer row
        // are filled before settings opens.
        MainActivity main = App.signIn("agent1", "agent123");
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        return App.next(main, SettingsActivity.class);
    }

    private static PasswordActivity passwordScreen() {
        SettingsActivity settings = settings();
        // The row with id l3 opens the password screen, and l2 opens the date screen.
        settings.findViewById(R.id.l3).performClick();
        return App.next(settings, PasswordActivity.class);
    }

    private static DateSettingsActivity dateScreen() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.l2).performClick();
        return App.next(settings, DateSettingsActivity.class);
    }

    private static void changePassword(PasswordActivity activity, String old, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.txt_old_password)).setText(old);
        ((EditText) activity.findViewById(R.id.txt_new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.txt_confirm_password)).setText(confirm);
        activity.findViewById(R.id.btn_submit).performClick();
    }

    private static String error(PasswordActivity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static void selectDay(DateSettingsActivity activity, int day) {
        ((Spinner) activity.findViewById(R.id.date_spinner)).setSelection(day - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submitAndConfirm(DateSettingsActivity activity) {
        // The submit button opens a confirmation dialog, and clicking its positive button sends
        // the change.
        activity.findViewById(R.id.btn_submit_date).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void passwordChangeUpdatesTheLocalRecord() throws Exception {
        PasswordActivity activity = passwordScreen();
        changePassword(activity, "agent123", "secret1", "secret1");
        App.waitForToast(activity.getString(R.string.text_password_changed));

        ConsumerDAO dao = new ConsumerDAO(activity);
        // The DAO accepts the MD5 hex of the new password and no longer the old one, and Session's
        // consumer carries the same hex, so both copies were updated.
        assertNotNull(dao.isVerifiedUserCred("agent1", Session.getMD5Hex("secret1")));
        assertNull(dao.isVerifiedUserCred("agent1", Session.getMD5Hex("agent123")));
        assertEquals(Session.getMD5Hex("secret1"), Session.getConsumerDTO().getPassword());
    }

    @Test
    public void passwordChecksThenTheServersAnswer() throws Exception {
        PasswordActivity activity = passwordScreen();
        String required = activity.getString(R.string.error_field_required);

        // Three field checks fail here: an empty old password, a mismatched confirmation and a
        // too-short new password. Each sets an error on its own field, and none of them shows a
        // toast.
        changePassword(activity, "", "secret1", "secret1");
        assertEquals(required, error(activity, R.id.txt_old_password));
        changePassword(activity, "agent123", "secret1", "secret2");
        assertEquals(activity.getString(R.string.error_password_mismatched), error(activity, R.id.txt_confirm_password));
        changePassword(activity, "agent123", "ab", "ab");
        assertEquals(activity.getString(R.string.error_invalid_password), error(activity, R.id.txt_new_password));
        assertNull(ShadowToast.getTextOfLatestToast());

        // A wrong old password passes the field checks and ends in the mismatch toast, and the
        // stored credentials still accept the old password.
        changePassword(activity, "wrong", "secret1", "secret1");
        App.waitForToast(activity.getString(R.string.error_old_password_mismatched));
        assertNotNull(new ConsumerDAO(activity).isVerifiedUserCred("agent1", Session.getMD5Hex("agent123")));
    }

    @Test
    public void billingDayAndApplyFromDateAreChanged() {
        DateSettingsActivity activity = dateScreen();
        TextView implementDate = (TextView) activity.findViewById(R.id.implement_date);
        assertEquals("2026/02/10", implementDate.getText().toString());
        assertEquals("10", ((Spinner) activity.findViewById(R.id.date_spinner)).getSelectedItem());

        selectDay(activity, 15);
        implementDate.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 5 is June, and the label shows it unpadded as
        // month 6, day 1.
        picker.updateDate(2026, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026/6/1", implementDate.getText().toString());

        submitAndConfirm(activity);
        App.waitForToast(activity.getString(R.string.text_operation_successful));
        ConsumerDTO stored = new ConsumerDAO(activity).getConsumer();
        assertEquals(15, stored.getBillingDate());
        // Read back through getImplementationDate, the unpadded text comes out padded, because the
        // lenient parse accepts one-digit parts.
        assertEquals("2026/06/01", stored.getImplementationDate("yyyy/MM/dd"));
        assertEquals(15, Session.getConsumerDTO().getBillingDate());
    }

    @Test
    public void unchangedOrRefusedDayIsNotStored() {
        DateSettingsActivity activity = dateScreen();
        activity.findViewById(R.id.btn_submit_date).performClick();
        // Submitting the day already stored is refused with this toast.
        assertEquals("This date is already selected.", ShadowToast.getTextOfLatestToast());

        // Day 30 goes through the confirmation but ends in the range error, and the local row
        // keeps day 10.
        selectDay(activity, 30);
        submitAndConfirm(activity);
        App.waitForToast(activity.getString(R.string.error_invalid_range));
        assertEquals(10, new ConsumerDAO(activity).getConsumer().getBillingDate());
    }

    @Test
    public void arabicIsAppliedKeptAcrossStartsAndEnglishReturns() {
        SettingsActivity settings = settings();
        Spinner language = (Spinner) settings.findViewById(R.id.language_spinner);
        // Position 1 of the language spinner is Arabic, and choosing it sets Session's locale at
        // once.
        language.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ar", Session.getLocaleSettings().getLanguage());

        // The choice restarts the settings screen, so the test continues on the new
        // SettingsActivity.
        SettingsActivity arabic = App.next(settings, SettingsActivity.class);
        // Resetting the locale to English first means that the Arabic seen after App.start can
        // only come from the saved preference.
        Session.setLocaleSettings(new java.util.Locale("en"));
        App.start();
        assertEquals("ar", Session.getLocaleSettings().getLanguage());

        ((Spinner) arabic.findViewById(R.id.language_spinner)).setSelection(0);
        // Switching back to position 0 restores English and saves it, so the next start reads
        // English too.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", Session.getLocaleSettings().getLanguage());
        App.start();
        assertEquals("en", Session.getLocaleSettings().getLanguage());
    }
}

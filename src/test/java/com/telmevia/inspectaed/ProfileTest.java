/*
 * Signs in and works the profile tab. Its seven rows show account fields, one row edits and saves
 * a field through the backend, and the header action signs out, asking first when offline. The
 * change-password screen is opened from the profile's third row and checked for a local mismatch
 * check, a header save after which only the new password signs in, a refused change, and Back.
 */
package com.telmevia.inspectaed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Profile and sign out, and change password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestSupport {

    /**
     * Waits until the account list holds all seven rows, so field checks never run on a list still
     * being built.
     */
    private LinearLayout openProfile() {
        click(R.id.btnBarProfile);
        waitFor("the profile rows", () -> ((LinearLayout) activity.findViewById(R.id.lvProfileAccount)).getChildCount() == 7);
        return activity.findViewById(R.id.lvProfileAccount);
    }

    @Test
    public void profileShowsItsFieldsAndSavesAnEditedOne() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        LinearLayout rows = openProfile();
        assertEquals("Ian Spector", text(rows.getChildAt(0), R.id.etProfileField));
        assertEquals(INSPECTOR, text(rows.getChildAt(1), R.id.etProfileField));
        // The email row uses an email text input type, which the test checks only for that row.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) rows.getChildAt(1).findViewById(R.id.etProfileField)).getInputType());
        assertEquals(string(R.string.profile_account_change_password), text(rows.getChildAt(2), R.id.tvProfilePlaceHolderText));
        assertEquals("555-0101", text(rows.getChildAt(3), R.id.etProfileField));
        assertEquals("Springfield", text(rows.getChildAt(5), R.id.etProfileField));

        View phone = rows.getChildAt(3);
        // The first tap turns the row's edit label into Save, and the second tap sends the new
        // value. No alert afterward means the save went through.
        phone.findViewById(R.id.tvProfileFieldEdit).performClick();
        assertEquals(string(R.string.action_save), text(phone, R.id.tvProfileFieldEdit));
        ((EditText) phone.findViewById(R.id.etProfileField)).setText("555-0199");
        phone.findViewById(R.id.tvProfileFieldEdit).performClick();
        settle();
        assertNull(alertTitle());

        // After the restart the dashboard loads without a new sign-in, and the phone row must show
        // the saved value.
        restart();
        waitForDashboard();
        assertEquals("555-0199", text(openProfile().getChildAt(3), R.id.etProfileField));
    }

    @Test
    public void signOutClearsTheSessionAndShowsLogin() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        openProfile();
        assertEquals(string(R.string.action_sign_out), text(activity.getWindow().getDecorView(), R.id.tvHeaderAction));
        click(R.id.tvHeaderAction);
        assertTrue(showing(R.id.btnSignIn));
        // Sign-out removes access_token from the default preferences, the same key that sign-in
        // sets.
        assertNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("access_token", null));
    }

    @Test
    public void signOutOfflineAsksFirst() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        openProfile();
        setNetwork(false);
        click(R.id.tvHeaderAction);
        // The negative answer keeps the profile shown. Tapping again and answering positively goes
        // on to the login screen.
        assertEquals(string(R.string.message_network_unavailable_title), alertTitle());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(showing(R.id.lvProfileAccount));
        click(R.id.tvHeaderAction);
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("the login screen", () -> showing(R.id.btnSignIn));
    }

    private void openChangePassword() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        // Row 2 is the change-password row, and its button is tapped by its Edit word.
        tapWord(openProfile().getChildAt(2), R.id.btnProfileChangePassword, R.string.action_edit);
        waitFor("the change password screen", () -> showing(R.id.etChangePasswordCurrent));
        settle();
    }

    private void fill(String current, String newPassword, String confirm) {
        type(R.id.etChangePasswordCurrent, current);
        type(R.id.etChangePasswordNew, newPassword);
        type(R.id.etChangePasswordConfirm, confirm);
    }

    @Test
    public void aMismatchShowsItsDialogAndSendsNothing() {
        openChangePassword();
        fill(INSPECTOR_PASSWORD, "newpass1", "newpass2");
        click(R.id.btnChangePassword);
        // The mismatch is caught on the device, so the dialog is up at once with no wait. It is
        // also the latest dialog, so no other dialog followed it.
        assertEquals(string(R.string.error_passwords_not_same_title), alertTitle());
        assertEquals(shownAlert(), latestDialog());
    }

    @Test
    public void headerSaveChangesThePasswordAndOnlyTheNewOneSignsIn() {
        openChangePassword();
        assertEquals(string(R.string.action_save), text(activity.getWindow().getDecorView(), R.id.tvHeaderAction));
        fill(INSPECTOR_PASSWORD, "newpass1", "newpass1");
        // The header's Save sends the change, and the screen then returns to login.
        click(R.id.tvHeaderAction);
        waitFor("the login screen", () -> showing(R.id.btnSignIn));
        settle();

        type(R.id.etLoginEmail, INSPECTOR);
        type(R.id.etLoginPassword, INSPECTOR_PASSWORD);
        click(R.id.btnSignIn);
        waitFor("the error dialog", () -> alertTitle() != null);
        // The old password is now refused. After that dialog is dismissed, only the password is
        // retyped and the email stays as typed.
        assertEquals(string(R.string.error_login_title), alertTitle());
        shownAlert().dismiss();

        type(R.id.etLoginPassword, "newpass1");
        click(R.id.btnSignIn);
        waitForDashboard();
    }

    @Test
    public void aRefusedChangeShowsTheErrorDialog() {
        openChangePassword();
        fill("not-my-password", "newpass1", "newpass1");
        click(R.id.btnChangePassword);
        waitFor("the error dialog", () -> alertTitle() != null);
        // A refused change reuses the forgot-password error title and leaves the change-password
        // screen open.
        assertEquals(string(R.string.error_forgot_password_title), alertTitle());
        assertTrue(showing(R.id.etChangePasswordCurrent));
    }

    @Test
    public void backReturnsToProfile() {
        openChangePassword();
        // Back in the header returns straight to the profile list.
        click(R.id.tvHeaderBack);
        assertTrue(showing(R.id.lvProfileAccount));
    }
}

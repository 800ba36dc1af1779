/*
 * Covers sign-in and password reset against the backend. A good sign-in stores an access token and
 * fills the dashboard counters, accounts are tried against each backend in turn, and the data
 * downloaded for offline use can be browsed after the network goes. Wrong credentials, no network
 * and empty fields each lead either to a dialog or to nothing being sent, and the login screen
 * stays usable afterward.
 */
package com.telmevia.inspectaed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;

import com.telmevia.inspectaed.Models.Aed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign in and forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /**
     * Launches without signing in, for tests that fill the login form themselves.
     */
    private void openLogin() {
        launch();
        waitFor("the login screen", () -> showing(R.id.btnSignIn));
    }

    private void signInWith(String email, String password) {
        type(R.id.etLoginEmail, email);
        type(R.id.etLoginPassword, password);
        click(R.id.btnSignIn);
    }

    @Test
    public void signInStoresTheTokenAndShowsTheCounters() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        assertEquals(string(R.string.dashboard_header), headerTitle());
        String[] counts = new String[5];
        for (int i = 0; i < 5; i++) {
            counts[i] = text(row(R.id.lvListContainer, i + 1), R.id.tvDashBoardItemCount);
        }
        // missed, failed, passing, expired pads, expired batteries, as the stand-in's data gives them
        assertEquals("2 2 3 1 1", String.join(" ", counts));
        // The token is read from the default shared preferences under access_token, the key that
        // the profile tests expect sign-out to clear.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("access_token", null));
    }

    @Test
    public void backendsAreTriedInOrderUntilOneAcceptsTheAccount() {
        // known to PT3 alone, so Domestic and International refuse it first
        signIn("inspector@pt3.example", "pt3pass");
        settle();
        assertNull(alertTitle());
        // Row 1, the missed-inspection counter, shows 2 for this account, and no error dialog
        // appeared while earlier backends refused it.
        assertEquals("2", text(row(R.id.lvListContainer, 1), R.id.tvDashBoardItemCount));

        // the download for offline use came from PT3 too; AED-3002, also in the missed list, is
        // kept under that list
        waitFor("the failed AED in the local database", () -> Aed.fromDatabase("filter", "failed_inspection").size() == 1);
        // With the backend stopped and the network off, the failed list can only come from the
        // local database, where it holds one AED.
        backend.stop();
        setNetwork(false);
        tapWord(row(R.id.lvListContainer, 2), R.id.tvDashBoardItemNext, R.string.next);
        waitFor("the cached failed list", () -> rows(R.id.lvListContainer) == 1);
    }

    @Test
    public void wrongCredentialsOnlineShowTheInvalidCredentialsDialog() {
        openLogin();
        signInWith(INSPECTOR, "wrong");
        waitFor("the error dialog", () -> alertTitle() != null);
        assertEquals(string(R.string.error_login_title), alertTitle());
        assertTrue(showing(R.id.btnSignIn));
    }

    @Test
    public void signInOfflineShowsTheNetworkDialogAndLoginStaysUsable() throws Exception {
        openLogin();
        setNetwork(false);
        backend.stop();
        signInWith(INSPECTOR, INSPECTOR_PASSWORD);
        waitFor("the network dialog", () -> alertTitle() != null);
        assertEquals(string(R.string.message_network_unavailable_title), alertTitle());
        // The positive answer closes the dialog. Sign In is then pressed again with the fields
        // still filled and must reach the dashboard once a server runs.
        answer(AlertDialog.BUTTON_POSITIVE);

        startServer();
        setNetwork(true);
        click(R.id.btnSignIn);
        waitForDashboard();
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        openLogin();
        signInWith(INSPECTOR, "");
        // Each call leaves one field empty, and neither may open a dialog or leave the login
        // screen.
        signInWith("", INSPECTOR_PASSWORD);
        settle();
        assertNull(latestDialog());
        assertTrue(showing(R.id.btnSignIn));
    }

    @Test
    public void forgotPasswordSendsTheResetAndReturnsToLogin() {
        openLogin();
        click(R.id.tvForgotPassword);
        assertTrue(showing(R.id.etForgotPasswordEmail));
        // Pressing Change with the email empty sends nothing, so no dialog appears.
        click(R.id.btForgotPasswordChange);
        settle();
        assertNull(latestDialog());

        // the start's profile lookup ends on PT3, so the reset goes there
        type(R.id.etForgotPasswordEmail, "nobody@pt3.example");
        click(R.id.btForgotPasswordChange);
        waitFor("the error dialog", () -> alertTitle() != null);
        assertEquals(string(R.string.error_forgot_password_title), alertTitle());
        // The error dialog is dismissed by hand before the known address is tried, after which the
        // screen must return to login.
        shownAlert().dismiss();

        type(R.id.etForgotPasswordEmail, "inspector@pt3.example");
        click(R.id.btForgotPasswordChange);
        waitFor("the login screen", () -> showing(R.id.btnSignIn));
    }

    @Test
    public void forgotPasswordCancelReturnsToLogin() {
        openLogin();
        click(R.id.tvForgotPassword);
        assertTrue(showing(R.id.tvHeaderCancel));
        // Cancel in the header returns to login at once, with no wait needed.
        click(R.id.tvHeaderCancel);
        assertTrue(showing(R.id.btnSignIn));
    }
}

/*
 * Checks what the app shows at launch for each saved-session state. No session gives the login
 * screen, and a token the backend still accepts opens the dashboard. A token the backend does not
 * know sends the user back to login, and with no network and no backend the dashboard is built
 * from cached data.
 */
package com.telmevia.inspectaed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start, with the local database read back after a restart. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void withNoSessionShowsLogin() {
        launch();
        waitFor("the login screen", () -> showing(R.id.btnSignIn));
        assertTrue(showing(R.id.etLoginEmail));
    }

    @Test
    public void aSavedTokenThatTheBackendAcceptsOpensTheDashboard() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        settle();
        restart();
        waitForDashboard();
        assertEquals("2", text(row(R.id.lvListContainer, 1), R.id.tvDashBoardItemCount));
    }

    @Test
    public void aTokenTheBackendRefusesShowsLogin() throws Exception {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        settle();
        backend.stop();
        startServer(); // a new server knows no token
        restart();
        waitFor("the login screen", () -> showing(R.id.btnSignIn));
    }

    @Test
    public void offlineTheCachedProfileOpensTheDashboardFromTheCache() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        settle();
        backend.stop();
        setNetwork(false);
        restart();
        waitForDashboard();
        // The backend is stopped and the network is off, so this count can only come from data
        // stored during the earlier sign-in.
        assertEquals("3", text(row(R.id.lvListContainer, 3), R.id.tvDashBoardItemCount));
    }
}

/*
 * Checks how the tab bar remembers each tab's deepest screen. Returning to a tab restores that
 * screen, and tapping the tab already shown steps back one level until its home screen. Also
 * covers the exit prompt on the Back key and the unauthorized dialog when a new server refuses the
 * stored token.
 */
package com.telmevia.inspectaed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tab bar's remembered screens, the Back key and the unauthorized dialog. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestSupport {

    /**
     * Waits for the AED item screen, recognised by its inspect button, showing the given serial,
     * so an item for another AED cannot pass.
     */
    private void waitForAedItem(String serial) {
        waitFor("the AED item", () -> activity.findViewById(R.id.btnListItemInspectAed) != null
                && serial.equals(text(activity.getWindow().getDecorView(), R.id.tvListItemAedSerNum)));
    }

    /**
     * Waits for an AED list with the given row count that has inspect dates but no inspect button.
     * The missing button tells it apart from the AED item and from the dashboard, whose row 0 has
     * that button.
     */
    private void waitForAedList(int rows) {
        waitFor("the AED list", () -> rows(R.id.lvListContainer) == rows && activity.findViewById(R.id.tvListItemAedInspectDate) != null
                && activity.findViewById(R.id.btnListItemInspectAed) == null);
    }

    @Test
    public void dashboardTabRestoresTheDeepestScreenThenStepsBack() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        tapWord(row(R.id.lvListContainer, 2), R.id.tvDashBoardItemNext, R.string.next);
        waitForAedList(2);
        tapWord(row(R.id.lvListContainer, 0), R.id.ivListItemAedInspect, R.string.next);
        waitForAedItem("AED-1002");

        click(R.id.btnBarSites);
        // Leaving for Sites and coming back restores the AED item. Each further tap on Dashboard
        // climbs one level, first to the failed list and then to the counters.
        click(R.id.btnBarDashboard);
        waitForAedItem("AED-1002");
        click(R.id.btnBarDashboard);
        waitForAedList(2);
        assertEquals(string(R.string.dashboard_aed_failed_inspection), headerTitle());
        click(R.id.btnBarDashboard);
        waitForDashboard();
    }

    @Test
    public void sitesTabRestoresTheDeepestScreenThenStepsBack() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        click(R.id.btnBarSites);
        waitFor("the sites", () -> rows(R.id.lvListContainer) == 3 && activity.findViewById(R.id.tvListItemSiteName) != null);
        tapWord(row(R.id.lvListContainer, 0), R.id.tvListItemSiteExpand, R.string.next);
        waitForAedList(3);
        tapWord(row(R.id.lvListContainer, 1), R.id.ivListItemAedInspect, R.string.next);
        waitForAedItem("AED-1001");

        // Profile is visited in between, so the next Sites tap restores Sites' saved screen rather
        // than acting on the one shown.
        click(R.id.btnBarProfile);
        click(R.id.btnBarSites);
        waitForAedItem("AED-1001");
        click(R.id.btnBarSites);
        waitForAedList(3);
        // The site's AED list is titled with the singular site string, and the site list with the
        // plural one.
        assertEquals(string(R.string.bar_site), headerTitle());
        click(R.id.btnBarSites);
        waitFor("the sites", () -> rows(R.id.lvListContainer) == 3 && activity.findViewById(R.id.tvListItemSiteAddress) != null);
        assertEquals(string(R.string.bar_sites), headerTitle());
    }

    @Test
    public void tappingTheTabOfTheScreenShownKeepsItWorking() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        click(R.id.btnBarDashboard);
        tapWord(row(R.id.lvListContainer, 2), R.id.tvDashBoardItemNext, R.string.next);
        waitForAedList(2);

        click(R.id.btnBarProfile);
        // Tapping Profile while it is already shown must leave it usable, so the header's sign-out
        // still reaches login.
        click(R.id.btnBarProfile);
        click(R.id.tvHeaderAction);
        assertTrue(showing(R.id.btnSignIn));
    }

    @Test
    public void theBackKeyAsksBeforeExiting() {
        launch();
        waitFor("the login screen", () -> showing(R.id.btnSignIn));
        activity.onBackPressed();
        assertEquals(string(R.string.prompt_exit_title), alertTitle());
        // The negative answer keeps the activity running, and the positive one finishes it.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedTokenShowsTheUnauthorizedDialog() throws Exception {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        settle();
        backend.stop();
        startServer(); // a new server knows no token
        // Requests carrying the old token now fail, and opening Sites is enough to raise the
        // unauthorized dialog.
        click(R.id.btnBarSites);
        waitFor("the unauthorized dialog", () -> alertTitle() != null);
        assertEquals(string(R.string.error_unauthorized_title), alertTitle());
    }
}

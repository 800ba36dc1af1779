/*
 * Drives the signed-in dashboard through the shared helpers. Each counter row opens a list whose
 * length and title must match the counter. List rows show an AED and open its consumables, row 0's
 * button opens the searchable inspect list, and the Sites tab expands a site into its AEDs and
 * steps back. Most waits check both a row count and a view that only the target screen has, so a
 * previous screen with the same count cannot pass.
 */
package com.telmevia.inspectaed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dashboard home, the filtered AED list, sites and images. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTestSupport {

    /**
     * Taps the Next word on the counter at the given position, then waits until the back header
     * shows and the list is either empty or holds AED rows. The empty case matters because a
     * counter of 0 leads to a list with no serial view to find.
     */
    private void openCounter(int position) {
        tapWord(row(R.id.lvListContainer, position), R.id.tvDashBoardItemNext, R.string.next);
        waitFor("the filtered list", () -> activity.findViewById(R.id.tvHeaderBack).isShown() && rows(R.id.lvListContainer) >= 0
                && (rows(R.id.lvListContainer) == 0 || activity.findViewById(R.id.tvListItemAedSerNum) != null));
        settle();
    }

    @Test
    public void eachCounterOpensAListOfThatManyAeds() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        // Positions 1 to 5 are the five counters. Position 0 holds the Inspect AEDs button
        // instead, which a later test uses.
        for (int position = 1; position <= 5; position++) {
            String count = text(row(R.id.lvListContainer, position), R.id.tvDashBoardItemCount);
            String label = text(row(R.id.lvListContainer, position), R.id.tvDashBoardItemText);
            openCounter(position);
            assertEquals(label, headerTitle());
            // The counter's label doubles as the failure message, so a mismatch names which
            // counter was wrong.
            assertEquals(label, count, String.valueOf(rows(R.id.lvListContainer)));
            click(R.id.tvHeaderBack);
            waitForDashboard();
        }
    }

    @Test
    public void onAShortListEachReusedCounterRowOpensItsOwnList() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        View row = null;
        // Fetching rows 0 through 5 with the extra argument 100 leaves the last row fetched in
        // row. That row must carry the expired-batteries label and open that list, not the list of
        // a position it showed earlier.
        for (int position = 0; position <= 5; position++) {
            row = row(R.id.lvListContainer, position, 100);
        }
        assertEquals(string(R.string.dashboard_batteries_expired), text(row, R.id.tvDashBoardItemText));
        tapWord(row, R.id.tvDashBoardItemNext, R.string.next);
        waitFor("the filtered list", () -> activity.findViewById(R.id.tvHeaderBack).isShown());
        assertEquals(string(R.string.dashboard_batteries_expired), headerTitle());
    }

    @Test
    public void aListRowShowsTheAedAndOpensIt() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        openCounter(1); // missed: AED-2001 (no location) and AED-3002
        View row = row(R.id.lvListContainer, 0);
        assertEquals("Unknown Location", text(row, R.id.tvListItemAedTitle));
        assertEquals("Central Library", text(row, R.id.tvListItemAedSiteName));
        assertEquals("AED-2001", text(row, R.id.tvListItemAedSerNum));
        // The inspect date must read as a capitalised three-letter month, a day of one or two
        // digits and a four-digit year, without fixing the value itself.
        assertTrue(text(row, R.id.tvListItemAedInspectDate).matches("[A-Z][a-z]{2} \\d{1,2}, \\d{4}"));
        // The photo arrives after the row is shown, so the row is fetched again on each check
        // until its image view holds a bitmap drawable.
        waitFor("the AED photo", () -> ((ImageView) row(R.id.lvListContainer, 0).findViewById(R.id.ivListItemAed)).getDrawable() instanceof BitmapDrawable);

        tapWord(row(R.id.lvListContainer, 0), R.id.ivListItemAedInspect, R.string.next);
        waitFor("the consumables", () -> activity.findViewById(R.id.tvListItemDetailTitle) != null);
        assertEquals(string(R.string.dashboard_aed), headerTitle());
        assertEquals("AED-2001", text(activity.getWindow().getDecorView(), R.id.tvListItemAedSerNum));
        assertEquals("Electrode Pads", text(activity.getWindow().getDecorView(), R.id.tvListItemDetailTitle));
    }

    @Test
    public void inspectAedOpensTheInspectScreen() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        row(R.id.lvListContainer, 0).findViewById(R.id.btnListItemInspectAed).performClick();
        // Seven rows in the searchable list show that it replaced the dashboard's own list.
        waitFor("the inspect list", () -> rows(R.id.lvListContainerWithSearch) == 7);
        assertEquals(string(R.string.dashboard_aeds), headerTitle());
    }

    @Test
    public void sitesListTheirAedsUnderASiteHeader() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        click(R.id.btnBarSites);
        // Three rows with a site-name view tell the site list apart from a three-row AED list.
        waitFor("the sites", () -> rows(R.id.lvListContainer) == 3 && activity.findViewById(R.id.tvListItemSiteName) != null);
        assertEquals("Aquatic Center", text(row(R.id.lvListContainer, 2), R.id.tvListItemSiteName));
        assertEquals("300 Pool Rd", text(row(R.id.lvListContainer, 2), R.id.tvListItemSiteAddress));
        tapWord(row(R.id.lvListContainer, 2), R.id.tvListItemSiteExpand, R.string.next);
        // After expanding, row 0 repeats the site as a header and rows 1 and 2 are its AEDs. The
        // count stays 3, so only the serial view shows that the screen changed.
        waitFor("the site's AEDs", () -> rows(R.id.lvListContainer) == 3 && activity.findViewById(R.id.tvListItemAedSerNum) != null);
        assertEquals("Aquatic Center", text(row(R.id.lvListContainer, 0), R.id.tvListItemSiteName));
        assertEquals("AED-3002", text(row(R.id.lvListContainer, 2), R.id.tvListItemAedSerNum));
        tapWord(row(R.id.lvListContainer, 2), R.id.ivListItemAedInspect, R.string.next);
        waitFor("the AED item", () -> activity.findViewById(R.id.tvListItemDetailTitle) != null);
        assertEquals("Front Desk", text(activity.getWindow().getDecorView(), R.id.tvListItemAedTitle));
        // Each Back steps up one level: from the item to the site's AEDs, then to the site list,
        // which the address view identifies.
        click(R.id.tvHeaderBack);
        waitFor("the site's AEDs again", () -> rows(R.id.lvListContainer) == 3 && activity.findViewById(R.id.tvListItemAedSerNum) != null);
        click(R.id.tvHeaderBack);
        waitFor("the sites again", () -> rows(R.id.lvListContainer) == 3 && activity.findViewById(R.id.tvListItemSiteAddress) != null);
    }
}

package com.telmevia.inspectaed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestSupport {

    @Test
    public void dashboardCounterListItemAndBack() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        // failed inspection counter (row 2)
        row(R.id.lvListContainer, 2).findViewById(R.id.tvDashBoardItemNext).performClick();
        waitFor("the failed list", () -> rows(R.id.lvListContainer) == 2 && activity.findViewById(R.id.tvListItemAedSerNum) != null);
        assertEquals(string(R.string.dashboard_aed_failed_inspection), headerTitle());
        assertEquals("AED-1002", text(row(R.id.lvListContainer, 0), R.id.tvListItemAedSerNum));
        assertEquals("City Hall", text(row(R.id.lvListContainer, 0), R.id.tvListItemAedSiteName));
        row(R.id.lvListContainer, 0).findViewById(R.id.ivListItemAedInspect).performClick();
        waitFor("the AED item with its consumables", () -> activity.findViewById(R.id.tvListItemDetailTitle) != null);
        assertEquals("Council Chamber", text(activity.getWindow().getDecorView(), R.id.tvListItemAedTitle));
        click(R.id.tvHeaderBack);
        waitFor("the failed list again", () -> rows(R.id.lvListContainer) == 2);
        click(R.id.tvHeaderBack);
        waitForDashboard();
        assertTrue(showing(R.id.tvDashBoardItemCount));
    }
}

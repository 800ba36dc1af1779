/*
 * Signs in, reaches an AED either from the failed-inspection counter or through the Inspect tab,
 * and submits pass or fail choices. Each submit is checked by its toast, the reloaded list and the
 * dashboard counters. Offline submits go to the local Inspection table, and a timed sync, reached
 * by idling the main looper past a minute, sends them and removes them only when the backend
 * answers. A stopped backend or a held background queue lets the tests reach error dialogs and
 * typing before the list loads.
 */
package com.telmevia.inspectaed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SearchView;
import android.widget.SeekBar;

import com.telmevia.inspectaed.Models.Inspection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** Inspecting one AED, the Inspect screen, and offline inspections with their sync. */
@RunWith(RobolectricTestRunner.class)
public class InspectionTest extends AppTestSupport {

    /** Signs in and opens AED-1002 from the failed-inspection list. */
    private void openFailedAed() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        // Dashboard row 2 is the failed-inspection counter, whose list holds two AEDs with
        // AED-1002 first.
        tapWord(row(R.id.lvListContainer, 2), R.id.tvDashBoardItemNext, R.string.next);
        waitFor("the failed list", () -> rows(R.id.lvListContainer) == 2 && activity.findViewById(R.id.tvListItemAedSerNum) != null);
        tapWord(row(R.id.lvListContainer, 0), R.id.ivListItemAedInspect, R.string.next);
        waitFor("the inspect button", () -> activity.findViewById(R.id.btnListItemInspectAed) != null);
        settle();
    }

    private String failedAndPassingCounts() {
        // Two taps on the Dashboard tab walk it back to the home counters. Rows 2 and 3 then give
        // the failed and passing counts, joined by a space.
        click(R.id.btnBarDashboard);
        click(R.id.btnBarDashboard);
        waitForDashboard();
        return text(row(R.id.lvListContainer, 2), R.id.tvDashBoardItemCount) + " " + text(row(R.id.lvListContainer, 3), R.id.tvDashBoardItemCount);
    }

    @Test
    public void aedItemSubmitSendsThePassAndGoesBack() {
        openFailedAed();
        click(R.id.btnListItemInspectAed);
        assertTrue(showing(R.id.btListItemSubmit));
        // Pass has to be chosen before Submit. The next test shows that Submit with no choice
        // stays on the screen and raises no toast.
        tapWord(activity.getWindow().getDecorView(), R.id.ibInspectionSuccess, R.string.action_pass);
        click(R.id.btListItemSubmit);
        waitFor("the list again", () -> showing(R.id.tvHeaderBack) && activity.findViewById(R.id.btListItemSubmit) == null);
        assertEquals(string(R.string.message_inspection_submitted), ShadowToast.getTextOfLatestToast());
        settle();
        // Passing AED-1002 moves it from failed to passing, so the counts go from 2 failed and 3
        // passing to 1 and 4.
        assertEquals("1 4", failedAndPassingCounts());
    }

    @Test
    public void aedItemSubmitWithNoChoiceDoesNothing() {
        openFailedAed();
        click(R.id.btnListItemInspectAed);
        click(R.id.btListItemSubmit);
        settle();
        assertTrue(showing(R.id.btListItemSubmit));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private void passOffline() {
        openFailedAed();
        // The network is cut only after the item is open, so the submit is the first step that
        // finds it offline.
        setNetwork(false);
        click(R.id.btnListItemInspectAed);
        tapWord(activity.getWindow().getDecorView(), R.id.ibInspectionSuccess, R.string.action_pass);
        click(R.id.btListItemSubmit);
        waitFor("the toast", () -> string(R.string.message_inspection_submitted).equals(ShadowToast.getTextOfLatestToast()));
        // One stored row shows the offline submit was saved locally, and the toast is the same one
        // an online submit gives.
        assertEquals(1, Inspection.fromDatabase().size());
    }

    @Test
    public void offlineTheInspectionIsStoredAndTheSyncSendsItOnceOnline() {
        passOffline();
        setNetwork(true);
        // Idling 61 seconds of main-looper time lets the periodic sync run at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle();
        // The stored row is gone only after a successful send, and the server's counts then match
        // an online pass.
        assertEquals(0, Inspection.fromDatabase().size());
        assertEquals("1 4", failedAndPassingCounts());
    }

    @Test
    public void aSyncThatFailsKeepsTheStoredInspection() {
        passOffline();
        // With the backend stopped the sync fails, and the stored inspection must still be there
        // for a later attempt.
        backend.stop();
        setNetwork(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle();
        assertEquals(1, Inspection.fromDatabase().size());
    }

    private void openInspect() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        click(R.id.btnBarInspect);
        waitFor("the inspect list", () -> rows(R.id.lvListContainerWithSearch) == 7 && activity.findViewById(R.id.tvListItemAedSerNum) != null);
        settle();
    }

    @Test
    public void inspectScreenSendsEachChoiceAndReloads() {
        openInspect();
        assertEquals("AED-1002", text(row(R.id.lvListContainerWithSearch, 1), R.id.tvListItemAedSerNum));
        ((SeekBar) row(R.id.lvListContainerWithSearch, 1).findViewById(R.id.mstbInspectionStatus)).setProgress(100);
        row(R.id.lvListContainerWithSearch, 6).findViewById(R.id.btListItemSubmit).performClick();
        waitFor("the toast", () -> string(R.string.message_inspections_submitted).equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the reloaded list", () -> rows(R.id.lvListContainerWithSearch) == 7);
        // After the reload, AED-1002's switch is back at 50, the middle value, because the list
        // was fetched again.
        assertEquals(50, ((SeekBar) row(R.id.lvListContainerWithSearch, 1).findViewById(R.id.mstbInspectionStatus)).getProgress());
        settle();
        assertEquals("1 4", failedAndPassingCounts());
    }

    @Test
    public void inspectSearchMatchesSerialOrSiteName() {
        openInspect();
        SearchView search = activity.findViewById(R.id.lvSearch);
        // The search ignores case and matches either site name or serial. The library query gives
        // three AEDs, aed-300 gives three serials starting AED-300, and an empty query brings back
        // all seven.
        search.setQuery("library", false);
        waitFor("the library's AEDs", () -> rows(R.id.lvListContainerWithSearch) == 3);
        search.setQuery("aed-300", false);
        waitFor("the AED-300x serials", () -> rows(R.id.lvListContainerWithSearch) == 3);
        assertEquals("AED-3001", text(row(R.id.lvListContainerWithSearch, 0), R.id.tvListItemAedSerNum));
        search.setQuery("", false);
        waitFor("every AED", () -> rows(R.id.lvListContainerWithSearch) == 7);
    }

    @Test
    public void typingBeforeTheListHasLoadedLetsItLoad() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        settle();
        // The latch holds background requests back, so the query is typed before the list has
        // loaded. Counting it down releases the requests, and the full seven rows must still
        // arrive.
        CountDownLatch requests = holdBackground();
        click(R.id.btnBarInspect);
        ((SearchView) activity.findViewById(R.id.lvSearch)).setQuery("library", false);
        requests.countDown();
        waitFor("the inspect list", () -> rows(R.id.lvListContainerWithSearch) == 7);
    }

    @Test
    public void inspectSubmitFailureShowsTheErrorDialog() {
        openInspect();
        tapWord(row(R.id.lvListContainerWithSearch, 0), R.id.ibInspectionFail, R.string.action_fail);
        // The fail choice is made while the backend runs, then the backend stops, so only the
        // submit fails and raises the inspect error dialog.
        backend.stop();
        row(R.id.lvListContainerWithSearch, 6).findViewById(R.id.btListItemSubmit).performClick();
        waitFor("the error dialog", () -> alertTitle() != null);
        assertEquals(string(R.string.error_aed_inspect_title), alertTitle());
    }
}

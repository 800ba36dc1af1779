/*
 * Exercises the support screen against the local backend. The tests send a ticket, store tickets
 * offline and send them later by the timed sync or at the next sign-in, reject empty fields, show
 * an error dialog when a send fails, and hide the keyboard. The backend prints each ticket it
 * accepts as "subject - description". Each test sends System.out into backendLog before it runs
 * and restores it afterwards, so the assertions can search that output.
 */
package com.telmevia.inspectaed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import com.telmevia.inspectaed.Models.Ticket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

/** Support tickets, offline tickets with their sync, and network changes. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest extends AppTestSupport {
    /**
     * Collects everything printed during one test, and the assertions search it with contains().
     */
    private final ByteArrayOutputStream backendLog = new ByteArrayOutputStream();
    private PrintStream console;

    @Before
    public void captureBackendLog() {
        console = System.out;
        // Autoflush pushes each println into backendLog at once, so a waitFor condition sees a
        // line as soon as it is printed.
        System.setOut(new PrintStream(backendLog, true));
    }

    @After
    public void restoreConsole() {
        // Restoring the original stream keeps later tests printing to the real console.
        System.setOut(console);
    }

    private void openSupport() {
        signIn(INSPECTOR, INSPECTOR_PASSWORD);
        click(R.id.btnBarSupport);
        // Checking the header first ensures the typing below goes to the support fields.
        assertEquals(string(R.string.header_title_support), headerTitle());
        settle();
    }

    private void submit(String subject, String description) {
        type(R.id.etSupportSubject, subject);
        type(R.id.etSupportDescription, description);
        click(R.id.btSupportSubmit);
    }

    @Test
    public void aTicketIsSentAndTheFieldsCleared() {
        openSupport();
        submit("Pads", "Need new pads at City Hall");
        waitFor("the toast", () -> string(R.string.message_ticket_submitted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.etSupportSubject));
        assertTrue(backendLog.toString().contains("Pads - Need new pads at City Hall"));
    }

    @Test
    public void offlineTheTicketIsStoredAndTheSyncSendsItOnceOnline() {
        openSupport();
        setNetwork(false);
        submit("Battery", "Low battery light");
        assertEquals(string(R.string.message_ticket_submitted), ShadowToast.getTextOfLatestToast());
        // Offline, the submit still shows the success toast, but the ticket is kept in the local
        // database instead of being sent.
        assertEquals(1, Ticket.fromDatabase().size());
        // Advances the main looper by 61 s, just over a minute, so a sync timed within that window
        // gets its turn. The ticket staying stored shows that nothing was sent while offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("no sync while offline", 1, Ticket.fromDatabase().size());

        setNetwork(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor("the ticket at the backend", () -> backendLog.toString().contains("Battery - Low battery light"));
        settle();
        // Once the backend has the ticket, the sync removes its local copy.
        assertEquals(0, Ticket.fromDatabase().size());
    }

    @Test
    public void aStoredTicketIsSentAtTheNextSignIn() throws Exception {
        openSupport();
        setNetwork(false);
        submit("Cabinet", "Cabinet alarm is silent");
        // With the backend stopped but the network on, the sync tries and fails, which must leave
        // the ticket stored.
        backend.stop();
        setNetwork(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle();
        assertEquals("kept after a failed send", 1, Ticket.fromDatabase().size());
        setNetwork(false);
        click(R.id.btnBarProfile);
        click(R.id.tvHeaderAction);
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("the login screen", () -> showing(R.id.btnSignIn));

        // A newly started server holds no tokens, so a fresh sign-in is needed, and the stored
        // ticket is expected to go out as part of it.
        startServer();
        setNetwork(true);
        type(R.id.etLoginEmail, INSPECTOR);
        type(R.id.etLoginPassword, INSPECTOR_PASSWORD);
        click(R.id.btnSignIn);
        waitFor("the ticket at the backend", () -> backendLog.toString().contains("Cabinet - Cabinet alarm is silent"));
        waitForDashboard();
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        openSupport();
        // Each submit leaves one field empty. Neither may reach the backend or the database, so
        // neither produces a toast nor a stored row.
        submit("Pads", "");
        submit("", "Need new pads");
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, Ticket.fromDatabase().size());
    }

    @Test
    public void aFailedSendShowsTheErrorDialogAndKeepsTheText() {
        openSupport();
        // Stopping the backend while the network is on makes the send fail outright, unlike the
        // offline case, where the ticket is stored.
        backend.stop();
        submit("Pads", "Need new pads");
        waitFor("the error dialog", () -> alertTitle() != null);
        assertEquals(string(R.string.error_submit_ticket_title), alertTitle());
        assertEquals("Pads", text(activity.getWindow().getDecorView(), R.id.etSupportSubject));
    }

    @Test
    public void theHeaderActionHidesTheKeyboard() {
        openSupport();
        InputMethodManager keyboard = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The shadow input method manager records this request, so the test can check visibility
        // before and after the header action.
        keyboard.showSoftInput(activity.findViewById(R.id.etSupportSubject), 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        click(R.id.tvHeaderAction);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}

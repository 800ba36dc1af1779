package com.telmevia.inspectaed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/**
 * Base of the app's tests: a fresh backend stand-in on this JVM's loopback port before each test,
 * a fresh Mediator, and helpers to use inspectAED as a user does and to wait for what its
 * background tasks show.
 */
public abstract class AppTestSupport {
    protected static final String INSPECTOR = "inspector@domestic.example";
    protected static final String INSPECTOR_PASSWORD = "inspect123";

    protected BackendServer backend;
    protected ActivityController<inspectAED> controller;
    protected inspectAED activity;

    /** Runs the app's background tasks one at a time, as AsyncTask does, and counts them. */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "app-background");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger PENDING = new AtomicInteger();

    /** Keeps the app's background tasks waiting until the returned latch is counted down. */
    protected static CountDownLatch holdBackground() {
        CountDownLatch release = new CountDownLatch(1);
        BACKGROUND.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return release;
    }

    @Before
    public void startBackend() throws Exception {
        startServer();
        resetMediator();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            PENDING.incrementAndGet();
            BACKGROUND.execute(() -> {
                try {
                    task.run();
                } finally {
                    PENDING.decrementAndGet();
                }
            });
        });
    }

    /** Drops the app's singleton, as a new app process starts without it. */
    private static void resetMediator() {
        try {
            Field instance = Mediator.class.getDeclaredField("_theInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopBackend() {
        waitFor("the app's requests to finish", () -> PENDING.get() == 0);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.stop();
    }

    /** Starts the stand-in with its data file, on the port this JVM's app points at. */
    protected void startServer() throws Exception {
        String url = System.getProperty("inspectaed.backend.url");
        int port = url == null ? 0 : Integer.parseInt(url.replaceAll(".*:(\\d+)/$", "$1"));
        backend = BackendServer.start(port, new File("stubs/backend/data.json"));
        System.setProperty("inspectaed.backend.url", "http://127.0.0.1:" + backend.getPort() + "/");
    }

    protected inspectAED launch() {
        controller = Robolectric.buildActivity(inspectAED.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Ends the app and starts it again in a new process, which keeps only its files. */
    protected inspectAED restart() {
        controller.pause().stop().destroy();
        resetMediator();
        return launch();
    }

    protected void signIn(String email, String password) {
        launch();
        waitFor("the login screen", () -> showing(R.id.btnSignIn));
        type(R.id.etLoginEmail, email);
        type(R.id.etLoginPassword, password);
        click(R.id.btnSignIn);
        waitForDashboard();
    }

    protected void waitForDashboard() {
        waitFor("the dashboard counters", () -> rows(R.id.lvListContainer) == 6 && activity.findViewById(R.id.tvDashBoardItemCount) != null);
    }

    /** Runs the main looper until the condition holds, as background tasks finish. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets every request the app has started, and those their answers start, finish. */
    protected void settle() {
        waitFor("the requests to finish", () -> PENDING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    protected boolean showing(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    protected void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the middle of the word laid over an image button, as a finger does, after checking that
     * the word shows; the tap has to pass the word and reach the button.
     */
    protected void tapWord(View root, int buttonId, int wordId) {
        ViewGroup frame = (ViewGroup) root.findViewById(buttonId).getParent();
        TextView word = (TextView) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(string(wordId), word.getText().toString());
        assertTrue(word.isShown());
        float x = word.getLeft() + word.getWidth() / 2f;
        float y = word.getTop() + word.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String headerTitle() {
        return text(activity.getWindow().getDecorView(), R.id.tvHeaderTitle);
    }

    /** How many rows the list's adapter holds, or -1 without a list or adapter. */
    protected int rows(int listId) {
        ListView list = activity.findViewById(listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The row at the position, scrolled into view. */
    protected View row(int listId, int position) {
        return row(listId, position, 800);
    }

    /** The row at the position, scrolled into view on a list of that height. */
    protected View row(int listId, int position, int height) {
        ListView list = activity.findViewById(listId);
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The latest dialog shown, spinner or not. */
    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The latest message dialog that is showing, or null. */
    protected static AlertDialog shownAlert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    protected static String alertTitle() {
        AlertDialog alert = shownAlert();
        return alert == null ? null : shadowOf(alert).getTitle().toString();
    }

    /** Taps a button of the message dialog that is showing. */
    protected static void answer(int button) {
        shownAlert().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Switches the device's network on or off and tells the app, as Android does. */
    protected void setNetwork(boolean online) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

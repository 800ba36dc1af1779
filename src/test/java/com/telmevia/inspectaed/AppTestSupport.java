package com.telmevia.inspectaed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/**
 * Base of the app's tests: a fresh backend stand-in on this JVM's loopback port before each test,
 * a fresh Mediator, and helpers to start inspectAED and wait for what its background tasks show.
 */
public abstract class AppTestSupport {
    protected BackendServer backend;
    protected ActivityController<inspectAED> controller;
    protected inspectAED activity;

    @Before
    public void startBackend() throws Exception {
        String url = System.getProperty("inspectaed.backend.url");
        int port = url == null ? 0 : Integer.parseInt(url.replaceAll(".*:(\\d+)/$", "$1"));
        backend = BackendServer.start(port, new File("stubs/backend/data.json"));
        System.setProperty("inspectaed.backend.url", "http://127.0.0.1:" + backend.getPort() + "/");
        Field instance = Mediator.class.getDeclaredField("_theInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopBackend() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.stop();
    }

    protected inspectAED launch() {
        controller = Robolectric.buildActivity(inspectAED.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Runs the main looper until the condition holds, as background tasks finish. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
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

    protected boolean showing(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    protected String headerTitle() {
        return ((TextView) activity.findViewById(R.id.tvHeaderTitle)).getText().toString();
    }
}

package com.telmevia.inspectaed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the backend stand-in on a free loopback port, launches
 * inspectAED in Robolectric, its host here, and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

    @Test
    public void start() {
        System.out.println("Backend stand-in at " + System.getProperty("inspectaed.backend.url"));
        launch();
        waitFor("the first screen", () -> showing(R.id.btnSignIn) || showing(R.id.lvListContainer));
        System.out.println("inspectAED shows: " + (showing(R.id.btnSignIn) ? "Login" : headerTitle()));
    }
}

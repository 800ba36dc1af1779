package com.telmevia.inspectaed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void withNoSessionShowsLogin() {
        launch();
        waitFor("the login screen", () -> showing(R.id.btnSignIn));
        assertTrue(showing(R.id.etLoginEmail));
    }
}

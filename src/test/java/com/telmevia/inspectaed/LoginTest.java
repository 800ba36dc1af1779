package com.telmevia.inspectaed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void signInOpensDashboardWithCounters() {
        launch();
        waitFor("the login screen", () -> showing(R.id.btnSignIn));
        ((EditText) activity.findViewById(R.id.etLoginEmail)).setText("inspector@domestic.example");
        ((EditText) activity.findViewById(R.id.etLoginPassword)).setText("inspect123");
        activity.findViewById(R.id.btnSignIn).performClick();
        waitFor("the dashboard", () -> {
            ListView list = activity.findViewById(R.id.lvListContainer);
            return list != null && list.getAdapter() != null && list.getChildCount() == 6;
        });
        ListView list = activity.findViewById(R.id.lvListContainer);
        assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.tvDashBoardItemCount)).getText().toString());
        assertTrue(headerTitle().length() > 0);
    }
}

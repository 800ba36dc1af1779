/*
 * Exercises two custom controls directly, without an activity. One is a status button whose clicks
 * cycle its state and report each new state to a listener. The other is a three-way switch built
 * on a list row's seek bar, whose value follows both setValue calls and raw progress changes. Both
 * tests collect listener calls into a list and compare its string form, so order and repeats both
 * count.
 */
package com.telmevia.inspectaed;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.telmevia.inspectaed.Controls.StatusToggleButton;
import com.telmevia.inspectaed.Controls.ThreeWaySwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** StatusToggleButton and the three-way inspection switch. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    @Test
    public void statusToggleButtonStepsThroughItsStatesAndTellsItsListener() {
        StatusToggleButton button = new StatusToggleButton(RuntimeEnvironment.getApplication(), null);
        List<String> heard = new ArrayList<>();
        button.setStatusListener(new StatusToggleButton.StatusListener() {
            @Override
            public void onNone() {
                heard.add("None");
            }

            @Override
            public void onSuccess() {
                heard.add("Success");
            }

            @Override
            public void onFail() {
                heard.add("Fail");
            }
        });
        assertEquals(StatusToggleButton.States.None, button.getState());
        // Starting from None, one click gives Success and two more give Fail, then None again, so
        // the cycle wraps after three states and the listener is told once per click.
        button.performClick();
        assertEquals(StatusToggleButton.States.Success, button.getState());
        button.performClick();
        button.performClick();
        assertEquals("[Success, Fail, None]", heard.toString());
    }

    @Test
    public void threeWaySwitchMapsItsQuartersToFailNeutralPass() {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.list_item_aed, null);
        ThreeWaySwitch threeWaySwitch = new ThreeWaySwitch(row);
        threeWaySwitch.setId("101");
        List<String> heard = new ArrayList<>();
        // setValue(2) and setValue(0) each notify the listener. Progress 24 notifies too, even
        // though the value is already 0, which is why 101:0 appears twice in the expected list.
        threeWaySwitch.setOnThreeWaySwitchListener((id, value) -> heard.add(id + ":" + value));
        assertEquals(1, threeWaySwitch.getValue());

        threeWaySwitch.setValue(2);
        assertEquals(2, threeWaySwitch.getValue());
        threeWaySwitch.setValue(0);
        assertEquals(0, threeWaySwitch.getValue());
        SeekBar seekBar = row.findViewById(R.id.mstbInspectionStatus);
        // Progress 24 maps to 0, 75 still maps to 1, and 76 maps to 2, so the middle value reaches
        // up to 75 and pass begins at 76.
        seekBar.setProgress(24);
        assertEquals(0, threeWaySwitch.getValue());
        seekBar.setProgress(75);
        assertEquals(1, threeWaySwitch.getValue());
        seekBar.setProgress(76);
        assertEquals(2, threeWaySwitch.getValue());
        assertEquals("[101:2, 101:0, 101:0, 101:1, 101:2]", heard.toString());
    }
}

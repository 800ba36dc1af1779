/*
 * Drives a SeekBar found in a row view as a fail, neutral or pass switch. Progress is mapped to
 * value 0, 1 or 2, and the SeekBar background is swapped to the matching image. The registered
 * listener then receives the id set by setId together with that value. setValue moves the bar to
 * the position of a value, and when that changes the progress, the same mapping and listener call
 * run.
 */
package com.telmevia.inspectaed.Controls;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SeekBar;

import com.telmevia.inspectaed.R;

public class ThreeWaySwitch {
    private SeekBar _seekBar;
    private String _id;

    /**
     * Holds the last computed value, starting at 1 (neutral) to match the default background;
     * getValue returns this field, not a fresh reading of the bar.
     */
    private int _switchValue = 1;
    /**
     * Indexed by switch value: 0 is fail, 1 is neutral and 2 is pass.
     */
    private final int[] _imageArray = {R.mipmap.slider_fail, R.mipmap.slider_neutral, R.mipmap.slider_pass};
    private OnThreeWaySwitchListener mOnThreeWaySwitchListener;

    public ThreeWaySwitch(View itemView) {
        this._seekBar = (SeekBar)itemView.findViewById(R.id.mstbInspectionStatus);
        _seekBar.setBackgroundDrawable(
                _seekBar.getResources().getDrawable(_imageArray[1])); //Sets default position to NEUTRAL
        _seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
    }

    public void setId(String id) {
        this._id = id;
    }

    /**
     * Moves the bar to the start, the middle or the end. For example, max 100 gives segments 25,
     * so value 1 sets progress 50, which getSwitchValue maps back to 1. Values other than 0 to 2
     * are ignored.
     */
    public void setValue(int value) {
        int seekBarMax = _seekBar.getMax();
        int segments = _seekBar.getMax() / 4;
        switch(value) {
            case 0:
                _seekBar.setProgress(0);
                break;
            case 1:
                _seekBar.setProgress(segments * 2);
                break;
            case 2:
                _seekBar.setProgress(seekBarMax);
                break;
        }
    }

    public int getValue() {
        return _switchValue;
    }

    public void setOnThreeWaySwitchListener(OnThreeWaySwitchListener listener) {
        this.mOnThreeWaySwitchListener = listener;
    }

    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int switchValue = this.getSwitchValue();
            this.setBackground(switchValue);
            // The listener hears every progress change, not only band changes, so dragging inside
            // one band reports the same value again. Progress changes made through setValue reach
            // it too.
            if (mOnThreeWaySwitchListener != null) {
                mOnThreeWaySwitchListener.onValueChanged(_id, switchValue);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }

        /**
         * Splits the range into quarters. Below one quarter gives 0, from there up to three
         * quarters (both included) gives 1 and above that gives 2. Integer division means max 10
         * gives segments 2, so only progress 0 and 1 select fail.
         */
        private int getSwitchValue() {
            int progress = _seekBar.getProgress();
            int seekBarMax = _seekBar.getMax();
            int segments = _seekBar.getMax() / 4;

            // The _switchValue checks skip the background swap when progress stays within the
            // current band.
            if (progress < segments && _switchValue != 0) {
                _switchValue = 0;
                this.setBackground(_switchValue);
            } else if (progress >= segments && progress <= (segments * 3) && _switchValue != 1) {
                _switchValue = 1;
                this.setBackground(_switchValue);
            } else if (progress > (segments * 3) && _switchValue != 2) {
                _switchValue = 2;
                this.setBackground(_switchValue);
            }
            return _switchValue;
        }

        /**
         * value must be 0, 1 or 2, because it indexes _imageArray directly.
         */
        private void setBackground(int value) {
            Drawable backgroundDrawable = _seekBar.getResources().getDrawable(_imageArray[value]);
            _seekBar.setBackgroundDrawable(backgroundDrawable);
        }
    }

    public interface OnThreeWaySwitchListener {
        void onValueChanged(String id, int value);
    }
}

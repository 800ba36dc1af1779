/*
 * Image button that steps through None, Success and Fail on each tap, wrapping back to None, and
 * tells an optional StatusListener which state it landed on. It starts in None. setState changes
 * the state silently, because only the click handler notifies the listener.
 */
package com.telmevia.inspectaed.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

public class StatusToggleButton extends AppCompatImageButton {
    private States _state;
    private StatusListener _statusListner;

    public enum States {
        None, Success, Fail
    }

    public interface StatusListener {
        void onNone();
        void onSuccess();
        void onFail();
    }

    public StatusToggleButton(Context context, AttributeSet attributes) {
        super(context, attributes);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Advances by ordinal and wraps, e.g. Fail has ordinal 2, so (2 + 1) % 3 gives 0
                // and the next state is None.
                int index = (_state.ordinal() + 1) % States.values().length;
                setState(States.values()[index]);
                performStateClick();
            }
        });

        setState(States.None);
    }

      /**
       * Does nothing without a listener; otherwise it calls exactly the one listener method that
       * matches the current state.
       */
      private void performStateClick() {
        if (_statusListner == null)
            return;

        switch (_state) {
            case None:
                _statusListner.onNone();
                break;

            case Success:
                _statusListner.onSuccess();
                break;

            case Fail:
                _statusListner.onFail();
                break;
        }
    }

    private void createDrawableState() {
        switch (_state) {
            case None:
                break;
            case Success:
                break;
            case Fail:
                break;
            default:
                break;
        }
    }

    public States getState() {
        return _state;
    }

    /**
     * Null is ignored and the current state is kept, which keeps _state non-null for the ordinal
     * call in the click handler.
     */
    public void setState(States state) {
        if (state == null)
            return;
            _state = state;
            createDrawableState();
    }

    public StatusListener getStatusListener() {
        return _statusListner;
    }

    public void setStatusListener(StatusListener statusListner) {
        _statusListner = statusListner;
    }
}

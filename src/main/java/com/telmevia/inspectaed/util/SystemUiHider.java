package com.telmevia.inspectaed.util;

import android.app.Activity;
import android.view.View;

/**
 * Hides and shows the system UI (status and navigation bars) of an activity through its anchor
 * view, and tells a listener when that visibility changes.
 */
public class SystemUiHider {
    /** Hides the status bar. */
    public static final int FLAG_FULLSCREEN = 0x2;
    /** Hides the navigation bar too. */
    public static final int FLAG_HIDE_NAVIGATION = 0x4;

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    private static final OnVisibilityChangeListener NO_LISTENER = new OnVisibilityChangeListener() {
        @Override
        public void onVisibilityChange(boolean visible) {
        }
    };

    private final View _anchorView;
    private final int _flags;
    private OnVisibilityChangeListener _listener = NO_LISTENER;

    private SystemUiHider(View anchorView, int flags) {
        _anchorView = anchorView;
        _flags = flags;
    }

    public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
        return new SystemUiHider(anchorView, flags);
    }

    /**
     * Starts following the anchor's system UI visibility, so a change made by the system (the
     * user swiping the bars back in) also reaches the listener.
     */
    @SuppressWarnings("deprecation")
    public void setup() {
        _anchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                _listener.onVisibilityChange((visibility & hiddenFlags()) == 0);
            }
        });
    }

    @SuppressWarnings("deprecation")
    public void hide() {
        _anchorView.setSystemUiVisibility(hiddenFlags());
        _listener.onVisibilityChange(false);
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        _listener = listener != null ? listener : NO_LISTENER;
    }

    @SuppressWarnings("deprecation")
    private int hiddenFlags() {
        int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if ((_flags & FLAG_FULLSCREEN) != 0) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if ((_flags & FLAG_HIDE_NAVIGATION) != 0) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        return flags;
    }
}

/*
 * Callback that delivers one Bitmap result to its caller.
 */
package com.telmevia.inspectaed.Models;

import android.graphics.Bitmap;

public interface OnImageResultListener {
    void onResult(Bitmap bm);
}

/*
 * Receives the downloaded Bitmap, or null when the image could not be loaded.
 */
package com.telmevia.inspectaed.Communications;

import android.graphics.Bitmap;

public interface OnImageTaskComplete
{
	public void onComplete(Bitmap response);
}

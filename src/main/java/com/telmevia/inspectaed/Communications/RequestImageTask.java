/*
 * Loads one image on a worker thread via Communications.getImage and passes the Bitmap, possibly
 * null, to the callback on the UI thread.
 */
package com.telmevia.inspectaed.Communications;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class RequestImageTask extends AsyncTask<String, Integer, Bitmap>
{
	// Private Members	
	private OnImageTaskComplete _callback = null;
		
	// Constructors
	public RequestImageTask(OnImageTaskComplete callback)
	{
		_callback = callback;
	}
	@Override
	protected Bitmap doInBackground(String... input)
	{	
		// Only the first URL is used, so execute needs at least one argument.
		return Communications.getImage(input[0]);
	}
	
	@Override
    protected void onPostExecute(Bitmap response)
	{
		if (_callback != null) _callback.onComplete(response);
	}
}

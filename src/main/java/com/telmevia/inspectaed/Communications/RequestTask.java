/*
 * Runs one Request on a worker thread through Communications.requestData and hands the Response to
 * the callback. Unless the type is ProcessingHidden, it shows a non-cancelable indeterminate
 * progress dialog titled by task type. onPreExecute opens that dialog and onPostExecute closes it,
 * both on the UI thread, so the dialog spans the whole network call.
 */
package com.telmevia.inspectaed.Communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.telmevia.inspectaed.R;
import com.telmevia.inspectaed.inspectAED;

public class RequestTask extends AsyncTask<Request, Integer, Response>
{
	// Private Members
	private ProgressDialog dialog;
	private OnTaskComplete _callback = null;
	private RequestTaskType _type;
	
	// Constructors
	public RequestTask(RequestTaskType type, OnTaskComplete callback)
	{
		_callback = callback;
		_type = type;
	}
	
	@Override
	protected void onPreExecute()
	{
		// The -1 placeholder is always replaced by the switch below.
		int titleRef = -1;
		
		// Title
		switch (_type)
		{
			case Cache:
				titleRef = R.string.message_cache_wait_title;
				break;
			case Sync:
				titleRef = R.string.message_sync_wait_title;
				break;
			// Processing and ProcessingHidden fall through here; the hidden type computes a title
			// it never shows.
			default:
				titleRef = R.string.message_wait_title;
		}
		
		// Create the spinner dialog
		dialog = null;
		if (_type != RequestTaskType.ProcessingHidden)
		{
			dialog = ProgressDialog.show(inspectAED.getAppContext(), inspectAED.getAppContext().getString(titleRef), inspectAED.getAppContext().getString(R.string.message_wait_message), true, false);
		}
	}

	@Override
	protected Response doInBackground(Request... input)
	{		
		// Only the first Request passed to execute is sent.
		return Communications.requestData(input[0].get_url(), input[0].getRestAction(), input[0].getParameters(), input[0].get_token(), input[0].get_bodyType());
	}
	
	@Override
    protected void onPostExecute(Response response)
	{
		// dialog stays null for ProcessingHidden, so the null check is required before dismissing.
		if (dialog != null && dialog.isShowing())
	    {
	        dialog.dismiss();
	    }
		
		// Pass the response to the callback caller
		if (_callback != null) _callback.onComplete(response);
	}
}

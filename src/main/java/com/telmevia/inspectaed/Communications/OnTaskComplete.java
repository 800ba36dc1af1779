/*
 * Receives the Response of a finished RequestTask on the UI thread.
 */
package com.telmevia.inspectaed.Communications;

public interface OnTaskComplete
{
	public void onComplete(Response response);
}

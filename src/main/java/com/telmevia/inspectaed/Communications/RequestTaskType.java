/*
 * Sets the progress dialog title of a RequestTask, or hides the dialog with ProcessingHidden.
 */
package com.telmevia.inspectaed.Communications;

public enum RequestTaskType
{
	Processing,
	ProcessingHidden,
	Sync,
	Cache
}

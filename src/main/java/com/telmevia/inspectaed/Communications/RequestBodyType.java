/*
 * Chooses how POST and PUT parameters are encoded: url-encoded form or JSON object.
 */
package com.telmevia.inspectaed.Communications;

public enum RequestBodyType
{
	Form,
	Json
}

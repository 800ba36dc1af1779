/*
 * Carries the outcome of Communications.requestData: the request sent, the HTTP status code and
 * reason, and the body text. The three-argument constructor leaves the result null; it is used for
 * non-200 replies, a missing body stream and caught exceptions, where the status is 0. The field
 * defaults of 500 and an empty reason are overwritten by both constructors.
 */
package com.telmevia.inspectaed.Communications;

import org.apache.http.client.methods.HttpUriRequest;

public class Response
{
	// Private members
	private HttpUriRequest _request = null;
	private int _statusCode = 500;
	private String _statusReason = "";
	/**
	 * Non-null only when a 200 reply had a readable body.
	 */
	private String _result = null;
	
	public Response(HttpUriRequest request, int statusCode, String statusReason)
	{
		_request = request;
		_statusCode = statusCode;
		_statusReason = statusReason;
	}
	
	public Response(HttpUriRequest request, int statusCode, String statusReason, String result)
	{
		_request = request;
		_statusCode = statusCode;
		_statusReason = statusReason;
		_result = result;
	}

	// Properties
	public HttpUriRequest get_request()
	{
		// May be null when the URL could not be parsed.
		return _request;
	}

	public int get_statusCode()
	{
		return _statusCode;
	}
	
	public void set_statusCode(int _statusCode)
	{
		this._statusCode = _statusCode;
	}
	
	public String get_statusReason()
	{
		return _statusReason;
	}
	
	public void set_statusReason(String _statusReason)
	{
		this._statusReason = _statusReason;
	}
	
	public String get_result()
	{
		return _result;
	}
	
	public void set_result(String _result)
	{
		this._result = _result;
	}
}

/*
 * Holds the settings for one REST call: the URL, verb, parameters, bearer token and body type.
 * RequestTask unpacks these into Communications.requestData. The four-argument constructor
 * defaults to form encoding, and setters allow every field to be changed before the task runs.
 */
package com.telmevia.inspectaed.Communications;

import com.telmevia.inspectaed.Models.RequestParameter;
import com.telmevia.inspectaed.Models.RestAction;

import java.util.List;

public class Request
{

	// Private Members
	private String _url;
	private RestAction restAction;
	private List<RequestParameter> parameters;
	/**
	 * Sent as the Authorization bearer value on every request.
	 */
	private String _token;
	/**
	 * Only affects POST and PUT, the only verbs that send a body.
	 */
	private RequestBodyType _bodyType;
	
	// Constructors
	public Request(String url, RestAction action, List<RequestParameter> parameters, String token)
	{
		this._url = url;
		this.restAction = action;
		this.parameters = parameters;
		this._token = token;
		// Without an explicit type, parameters are url-encoded as a form.
		this._bodyType = RequestBodyType.Form;
	}

	// Constructors
	public Request(String url, RestAction action, List<RequestParameter> parameters, String token, RequestBodyType bodyType)
	{
		this._url = url;
		this.restAction = action;
		this.parameters = parameters;
		this._token = token;
		this._bodyType = bodyType;
	}
	
	// Properties
	public String get_url()
	{
		return _url;
	}

	public void set_url(String _url)
	{
		this._url = _url;
	}

	public RestAction getRestAction()
	{
		return restAction;
	}

	public void setRestAction(RestAction restAction)
	{
		this.restAction = restAction;
	}

	public List<RequestParameter> getParameters()
	{
		return parameters;
	}

	public void setParameters(List<RequestParameter> parameters)
	{
		this.parameters = parameters;
	}

	public String get_token()
	{
		return _token;
	}

	public void set_token(String _token)
	{
		this._token = _token;
	}
	
	public RequestBodyType get_bodyType()
	{
		return _bodyType;
	}
	
	public void set_bodyType(RequestBodyType _bodyType)
	{
		this._bodyType = _bodyType;
	}
	
	
	
	
}

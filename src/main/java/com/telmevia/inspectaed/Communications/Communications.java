/*
 * Sends authenticated REST calls with the Apache HTTP client and loads images through a local
 * cache. requestData picks the HTTP verb, has setContext encode the parameters as a form or JSON
 * body for POST and PUT, and adds bearer and accept headers. It applies the configured timeouts
 * and wraps the outcome in a Response. A non-200 status returns no body, and a caught exception
 * gives status 0. getImage returns a cached stream when ImageCache has one; otherwise it downloads
 * the bytes, persists them, decodes a Bitmap, and yields null on any error.
 */
package com.telmevia.inspectaed.Communications;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.telmevia.inspectaed.Configurations;
import com.telmevia.inspectaed.Models.ImageCache;
import com.telmevia.inspectaed.Models.RequestParameter;
import com.telmevia.inspectaed.Models.RestAction;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Communications
{
	
	// Public Methods
	
	public static Response requestData(String url, RestAction action, List<RequestParameter> parameters, String user, RequestBodyType bodyType)
	{
		// Declared outside the try so the fallback Response after the catch blocks can include it;
		// it stays null if the URI fails to parse.
		HttpUriRequest request = null;
		
		try
		{
			URI uri = new URI(url);
			// Any action other than Delete, Post or Put becomes a GET; GET and DELETE send no
			// body, so their parameters are ignored.
			switch (action)
			{
				case Delete:
					request = new HttpDelete(uri);
					break;
				case Post:
					request = new HttpPost(uri);
					// The JSON content type is set explicitly only for Json, since the form entity
					// carries its own url-encoded content type.
					if (bodyType == RequestBodyType.Json) request.addHeader("Content-type", "application/json");
					((HttpPost)request).setEntity(setContext(parameters, bodyType));
					break;
				case Put:
					request = new HttpPut(uri);
					if (bodyType == RequestBodyType.Json) request.addHeader("Content-type", "application/json");
					((HttpPut)request).setEntity(setContext(parameters, bodyType));
					break;
				default:
					request = new HttpGet(uri);
			}
			// The user argument is sent as a bearer token.
			request.addHeader("Authorization", "Bearer " + user);
			request.addHeader("Accept", "application/json");
			request.addHeader("Accept-Language", "en;q=1");
			
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, Configurations.HttpConnectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, Configurations.HttpSocketTimeout);
			
			// A zero or negative configured size leaves the library's default socket buffer.
			if (Configurations.HttpSocketBufferSize > 0)
			{
				HttpConnectionParams.setSocketBufferSize(httpParams, Configurations.HttpSocketBufferSize);
			}
			
			// A new client is built for each call, so no connections or cookies carry over between
			// requests.
			HttpClient httpClient = new DefaultHttpClient(httpParams);		
			HttpResponse response = httpClient.execute(request);		
			StatusLine status = response.getStatusLine();
			// Only exactly 200 counts as success; a 201 or 204, for example, is logged and
			// returned without a result body.
			if (status.getStatusCode() != HttpStatus.SC_OK)
			{
				Log.e("InspectAed", String.format("Error in http request: [%d][%s] %s", status.getStatusCode(), url, status.getReasonPhrase()));
				return new Response(request, status.getStatusCode(), status.getReasonPhrase());
			}
			
			InputStream inputStream = response.getEntity().getContent();
			if (inputStream == null)
			{
				return new Response(request, status.getStatusCode(), status.getReasonPhrase());
			}
			// readLine drops line terminators, so a multi-line body is joined into one string
			// without newlines; decoding uses the platform default charset.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line = null; 
			StringBuilder result = new StringBuilder();
			while((line = bufferedReader.readLine()) != null) 
			{ 
			    result.append(line); 
			}
			
			return new Response(request, status.getStatusCode(), status.getReasonPhrase(), result.toString());
		}
		catch (URISyntaxException e)
		{
			Log.e("InspectAed", "Http uri syntax error.", e);
		}
		catch (ClientProtocolException e)
		{
			Log.e("InspectAed", "Client protocol error.", e);
		}
		catch (IOException e)
		{
			Log.e("InspectAed", "IO error.", e);
		}
		
		catch (JSONException e)
		{
			Log.e("InspectAed", "JSON error.", e);
		}
		// Reached after any caught exception, with status 0 and the same "IO error" reason
		// whatever the exception type.
		return new Response(request, 0, "IO error");
	}

	/**
	 * Form builds url-encoded name/value pairs in list order and keeps duplicate keys. Json builds
	 * one JSON object, where a repeated key overwrites the earlier value. The list must not be
	 * null, because its size and elements are read directly.
	 */
	private static HttpEntity setContext(List<RequestParameter> requestParms, RequestBodyType requestBodyType) throws UnsupportedEncodingException, JSONException {
		if(requestBodyType == RequestBodyType.Form) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>(requestParms.size());
			for (RequestParameter val : requestParms) {
				parameters.add(new BasicNameValuePair(val.get_key(), val.get_value()));
			}
			
			return new UrlEncodedFormEntity(parameters);
		} else {
			JSONObject obj = new JSONObject();
			for (int i = 0; i < requestParms.size(); i++)
			{
				obj.put(requestParms.get(i).get_key(), requestParms.get(i).get_value());
			}
			return new StringEntity(obj.toString(), "UTF8");
		}
	}

	public static Bitmap getImage(String url)
	{
		try
		{

			// A cache hit decodes straight from the stored stream and makes no network call.
			if(ImageCache.fromDatabase(url) != null)
			{
				return BitmapFactory.decodeStream(ImageCache.fromDatabase(url));
			}
			else
			{
				// This client uses library default timeouts, not the Configurations values that
				// requestData applies.
				HttpUriRequest request = new HttpGet(new URI(url));

				HttpClient httpClient = new DefaultHttpClient();		
				HttpResponse response = httpClient.execute(request);		
				StatusLine status = response.getStatusLine();
				// A non-200 reply returns null and caches nothing.
				if (status.getStatusCode() != HttpStatus.SC_OK)
				{
					return null;
				}

				InputStream inputStream = response.getEntity().getContent();

				// The whole body is read into memory in 1024-byte chunks so the same bytes can be
				// both stored and decoded.
				ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];

				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					byteBuffer.write(buffer, 0, len);
				}

				byteBuffer.flush();

				if(inputStream == null)
				{
					return null;
				}
				else
				{
					// Separate streams over the byte array let persistence and decoding each read
					// from the start.
					ImageCache.persist(url, new ByteArrayInputStream(byteBuffer.toByteArray()));
					return BitmapFactory.decodeStream(new ByteArrayInputStream(byteBuffer.toByteArray()));
				}

			}
		}
		catch (Throwable e)
		{
			// Throwable also covers errors such as running out of memory while decoding; every
			// failure ends in a null Bitmap.
			Log.e("InspectAed", "Error retrieving image.", e);
		}
		return null;
	}
}

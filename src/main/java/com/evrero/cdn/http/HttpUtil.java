/*
 * Static helpers that send every request through one shared AsyncHttpClient with a 5000 ms
 * timeout. Each URL is first passed through hostOf, so the api.host property can redirect all
 * traffic. The JSON and Map posts add osType 2 to the caller's own parameters, then send them as a
 * UTF-8 body. upload raises the timeout on the shared client to 20000 ms. Nothing resets it, so
 * every later request through any helper uses the longer timeout.
 */
package com.evrero.cdn.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.evrero.cdn.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	private static final int TIMEOUT_MILLISECONDS = 5000;
	// Each request gets its own context over the client's shared one: in the shared one alone,
	// parallel requests read each other's connection, which may already be released.
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest,
					contentType, responseHandler, context);
		}
	};

	static {
		// Runs once when the class loads, before any helper can send a request.
		client.setTimeout(TIMEOUT_MILLISECONDS);
	}

	/**
	 * Returns the shared instance itself, so timeouts or headers changed through it apply to every
	 * helper here.
	 */
	public static AsyncHttpClient getClient() {
		return client;
	}

	// With the system property api.host set (e.g. http://127.0.0.1:8090) a URL goes to that
	// origin in place of its own scheme and host; path and query stay. Unset: the URL as given.
	public static String hostOf(String url) {
		String host = System.getProperty("api.host");
		// The pattern needs a scheme followed by ://, so a URL without one is returned unchanged.
		// quoteReplacement makes any $ or \ in the host literal rather than group references.
		return host == null ? url : url.replaceFirst("^[A-Za-z]+://[^/]+", Matcher.quoteReplacement(host));
	}

	public static void post(Context context, String url, JSONObject param,
			String contentType, TextHttpResponseHandler responseHandler) {
		try {
			// This writes into the caller's JSONObject, so an object that is reused still carries
			// osType afterwards.
			param.put("osType", 2);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ByteArrayEntity entity = null;
		try {
			// Every JVM must support UTF-8, so this catch is not expected to run.
			entity = new ByteArrayEntity(param.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(context, hostOf(url), entity, contentType, responseHandler);
	}

	public static void postBodyMap(Context context, String url,
			Map<String, Object> param, String contentType,
			TextHttpResponseHandler responseHandler) {
		// The map must be mutable and non-null; Map.put throws on an unmodifiable map.
		param.put("osType", 2);
		ByteArrayEntity entity = null;
		try {
			// Utils.transMapToJsonString serialises the map, including the added osType, before
			// encoding it as UTF-8.
			entity = new ByteArrayEntity(Utils.transMapToJsonString(param)
					.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(context, hostOf(url), entity, contentType, responseHandler);
	}

	public static void upload(Context context, String url, HttpEntity entity,
			String contentType, TextHttpResponseHandler responseHandler) {
		// This changes the shared client, so the 20000 ms timeout stays for all later requests,
		// not just this upload.
		client.setTimeout(20000);
		client.post(context, hostOf(url), entity, contentType, responseHandler);
	}

	public static void postWithTag(Context context, String url,
			JSONObject param, String contentType,
			TextHttpResponseHandler responseHandler, String tag) {
		try {
			param.put("osType", 2);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(param.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The tag is set on the RequestHandle returned by post, so the request can be matched by
		// that tag later.
		client.post(context, hostOf(url), entity, contentType, responseHandler)
				.setTag(tag);
	}

	public static void postWithoutParam(String url,
			TextHttpResponseHandler responseHandler) {
		// No body and no osType are sent, and no Context is passed to the client.
		client.post(hostOf(url), responseHandler);
	}

	public static void get(String url, TextHttpResponseHandler responseHandler) {
		// A plain GET; the caller must put any query parameters in the URL.
		client.get(hostOf(url), responseHandler);
	}
}

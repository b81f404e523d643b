/*
 * Static front for one shared loopj AsyncHttpClient that sends DELETE, GET, POST and PUT requests
 * and hands each response to the caller's handler asynchronously. Most methods expand a relative
 * path through the API_URL format template, while getDirect, postDirect and postKuaidi100 use the
 * full URL as given. setHttpClient must be called first, since every request and header method
 * uses the static client field.
 */
package com.torrito.zyybd.pay.alipay;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

public class ApiHttpClient {

	public static final String DELETE = "DELETE";
	public final static String GET = "GET";
	public final static String POST = "POST";
	public final static String PUT = "PUT";
	private static String API_URL = "https://pay.example/mobile/%s";
	public static AsyncHttpClient client;

	private static String appCookie;

	public static AsyncHttpClient getHttpClient() {
		return client;
	}

	public static void cancelAll(Context ctx) {
		// Cancels requests tied to this Context, with the flag set to interrupt ones already
		// running.
		client.cancelRequests(ctx, true);
	}

	public static void delete(String urlString, AsyncHttpResponseHandler res) {
		client.delete(getAbsoluteApiUrl(urlString), res);
		log("DELETE " + getAbsoluteApiUrl(urlString));
	}

	public static void get(String urlString, AsyncHttpResponseHandler res) {
		client.get(getAbsoluteApiUrl(urlString), res);
		log("GET " + getAbsoluteApiUrl(urlString));
	}

	public static void get(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
		String url = getAbsoluteApiUrl(urlString);
		client.get(url, params, res);
		log("GET " + getAbsoluteApiUrl(urlString) + "&" + params);
	}

	public static String getAbsoluteApiUrl(String relativeUrl) {
		return String.format(API_URL, relativeUrl);
	}

	public static String getApiUrl() {
		return API_URL;
	}
	public static void getDirect(String urlString, AsyncHttpResponseHandler res) {
		client.get(urlString, res);
		log("GET " + urlString);
	}

	public static void post(String urlString, AsyncHttpResponseHandler res) {
		client.post(getAbsoluteApiUrl(urlString), res);
		log("POST " + getAbsoluteApiUrl(urlString));
	}

	public static void post(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
		client.post(getAbsoluteApiUrl(urlString), params, res);
		log("POST " + getAbsoluteApiUrl(urlString) + "&" + params);
	}

	/**
	 * Sends a GET, not a POST, to the URL as given, with params added by the client.
	 */
	public static void postKuaidi100(String urlString, RequestParams params, AsyncHttpResponseHandler res) {

		client.get(urlString, params, res);
		log("GET " + urlString + "&" + params);
	}

	public static void postDirect(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
		client.post(urlString, params, res);
		log("POST " + urlString + "&" + params);
	}

	public static void put(String urlString, AsyncHttpResponseHandler res) {
		client.put(getAbsoluteApiUrl(urlString), res);
		log("PUT " + getAbsoluteApiUrl(urlString));
	}

	public static void put(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
		client.put(getAbsoluteApiUrl(urlString), params, res);
		log("PUT " + getAbsoluteApiUrl(urlString) + "&" + params);
	}

	/**
	 * The value must contain one %s; with none, the path is dropped, and with two, String.format
	 * throws.
	 */
	public static void setApiUrl(String apiUrl) {
		ApiHttpClient.API_URL = apiUrl;
	}

	/**
	 * Adds Accept-Language from the default locale, a Keep-Alive header and a 20-second connect
	 * timeout (20 * 1000 ms); headers stay on the shared client for later requests.
	 */
	public static void setHttpClient(AsyncHttpClient httpClient) {
		client = httpClient;
		client.addHeader("Accept-Language", Locale.getDefault().toString());
		client.addHeader("Connection", "Keep-Alive");
		client.setConnectTimeout(20 * 1000);
	}

	public static void setUserAgent(String userAgent) {
		client.setUserAgent(userAgent);
	}

	public static void setCookie(String cookie) {
		// The header stays on the shared client, so it goes out with every later request.
		client.addHeader("Cookie", cookie);
	}

	public static void cleanCookie() {
		// Resets only this field; headers added by setCookie remain on the client.
		appCookie = "";
	}

	public static void clearUserCookies(Context context) {
	}

	public static void log(String message) {
	}
}

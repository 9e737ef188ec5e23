package com.yj.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * Sends every API call as a POST to the API server. The URLs in the code carry placeholder hosts:
 * the scheme and host are replaced with the one setting, the system property "drarilia.api"
 * (default http://127.0.0.1:8080), read here only.
 */
public class HttpCacheUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static String getApiBase() {
		return System.getProperty("drarilia.api", "http://127.0.0.1:8080");
	}

	public static void getDatafromUrl(String url, RequestParams params, FirstCacheHandler handler) {
		client.post(url.replaceFirst("^https?://[^/]+", getApiBase()), params, handler);
	}

	public static void getDatafromUrl(String url, FirstCacheHandler handler) {
		getDatafromUrl(url, new RequestParams(), handler);
	}
}

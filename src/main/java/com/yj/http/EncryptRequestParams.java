package com.yj.http;

import com.loopj.android.http.RequestParams;

/**
 * 请求参数. No signing or encryption scheme exists in the app: the params go as they are.
 */
public class EncryptRequestParams {

	private RequestParams params = new RequestParams();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, int value) {
		params.put(key, value + "");
	}

	public RequestParams getRequestParams() {
		return params;
	}
}

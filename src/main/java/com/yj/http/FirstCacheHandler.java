package com.yj.http;

import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * 请求回调: the callbacks of JsonHttpResponseHandler, delivered on the thread that created it
 * (the main thread for every caller).
 */
public class FirstCacheHandler extends JsonHttpResponseHandler {
}

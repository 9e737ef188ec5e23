package com.yj.chat.imbase.leanimpl;

import android.util.Log;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientEventHandler;
import com.yj.util.FileLog;

public class ClientEventHandler extends AVIMClientEventHandler{
	private static final String TAG = "ClientEventHandler";

	@Override
	public void onConnectionPaused(AVIMClient client) {
		FileLog.e("网络断开");
		Log.e(TAG, "网络断开 logout");
	}

	@Override
	public void onConnectionResume(AVIMClient client) {
		FileLog.e("网络连接上");
		Log.e(TAG, "网络连接上 login");
	}

}

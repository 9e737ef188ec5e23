package com.drarilia.util;

import android.util.Log;

import com.yj.util.AppUtil;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 极光推送别名: the login uid, so pushes reach this user; "" clears it (logout).
 */
public class JpushUtil {

	public static void setJpushAlias(String alias) {
		JPushInterface.setAlias(AppUtil.getContext(), alias, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				Log.i("JpushUtil", "setAlias " + alias + ": " + code);
			}
		});
	}
}

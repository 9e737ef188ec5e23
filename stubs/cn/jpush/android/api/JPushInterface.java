/*
 * Stand-in for the old JPush SDK's JPushInterface. Own code, written from the app's callers;
 * replaces the JPush SDK and its push server, neither of which is in the build. There is no push
 * server: the alias is kept in memory (currentAlias(), for tests; "" clears it) and setAlias answers
 * its callback with code 0 on the main thread. onResume/onPause are the SDK's usage-statistics
 * hooks and have nothing to report to.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
	private static String alias = "";

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.gotResult(0, alias, null);
				}
			});
		}
	}

	/** the alias set last; "" when none or cleared */
	public static String currentAlias() {
		return alias;
	}
}

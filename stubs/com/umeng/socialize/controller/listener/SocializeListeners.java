/*
 * Stand-in for the Umeng social SDK's SocializeListeners: the callbacks of a share and of a
 * sign-in, called on the main thread. Own code; replaces the real Umeng social SDK, which is not in
 * the build.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		/** eCode 200: the platform confirmed the share; any other code: it did not */
		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}

	public interface UMAuthListener {
		void onStart(SHARE_MEDIA platform);

		/** value: "uid" (the platform's user id) and "access_token" */
		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}
}

/*
 * Stand-in for the Umeng social SDK's UMSocialService: sign-in with a platform account and sharing
 * to WeChat, WeChat Moments, QQ, QZone and Sina Weibo. Own code, written from the app's callers;
 * replaces the real Umeng social SDK and the platforms behind it, none of which is on the machine.
 *
 * - doOauthVerify: no platform account can be reached, so the sign-in ends as cancelled by the user
 *   (onStart, then onCancel, on the main thread).
 * - postShare to QQ, QZONE, SINA: onStart, then onComplete with eCode ST_CODE_CANCEL (not
 *   confirmed) on the main thread. To WEIXIN / WEIXIN_CIRCLE the share goes to the WeChat stand-in
 *   (IWXAPI.sendReq with SendMessageToWX.Req, scene chat / Moments); the answer reaches the app's
 *   wxapi.WXEntryActivity as WeChat's answers do, not this listener (only onStart is called here).
 * - openShare shows the share board, an AlertDialog listing the five targets; a tap on one posts
 *   the share to it as postShare does.
 * The share content set last (setShareContent, setShareMedia) stays readable for tests.
 *
 * Only a test's own call changes the answers: answerNextAuthWith(uid, accessToken) makes the next
 * doOauthVerify complete with that identity; answerNextShareWith200() makes the next share
 * confirmed (eCode 200; for a WeChat target through WXAPIFactory.answerNextShareAsSent()).
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	/** the eCode of a confirmed share */
	public static final int ST_CODE_SUCCESSED = 200;
	/** the eCode of a share the user did not go through with */
	public static final int ST_CODE_CANCEL = 40000;

	private static String nextAuthUid;
	private static String nextAuthToken;
	private static boolean nextShare200;

	/** test only: the next sign-in completes with this platform identity */
	public static void answerNextAuthWith(String uid, String accessToken) {
		nextAuthUid = uid;
		nextAuthToken = accessToken;
	}

	/** test only: the next share is confirmed */
	public static void answerNextShareWith200() {
		nextShare200 = true;
	}

	private static final SHARE_MEDIA[] BOARD = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
			SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA };
	private static final String[] BOARD_NAMES = { "微信", "微信朋友圈", "QQ", "QQ空间", "新浪微博" };

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private final Handler main = new Handler(Looper.getMainLooper());
	private String shareContent;
	private UMImage shareMedia;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	public UMImage getShareMedia() {
		return shareMedia;
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
		listener.onStart(platform);
		final String uid = nextAuthUid;
		final String token = nextAuthToken;
		nextAuthUid = null;
		nextAuthToken = null;
		main.post(new Runnable() {
			public void run() {
				if (uid == null) {
					listener.onCancel(platform);
					return;
				}
				Bundle value = new Bundle();
				value.putString("uid", uid);
				value.putString("access_token", token);
				listener.onComplete(value, platform);
			}
		});
	}

	/** listener may be null */
	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		if (listener != null)
			listener.onStart();
		final boolean confirmed = nextShare200;
		nextShare200 = false;
		if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
			if (confirmed)
				WXAPIFactory.answerNextShareAsSent();
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.scene = platform == SHARE_MEDIA.WEIXIN ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;
			WXAPIFactory.createWXAPI(context, null).sendReq(req);
			return;
		}
		if (listener == null)
			return;
		main.post(new Runnable() {
			public void run() {
				listener.onComplete(platform, confirmed ? ST_CODE_SUCCESSED : ST_CODE_CANCEL, entity);
			}
		});
	}

	/** listener may be null */
	public void openShare(final Activity activity, final SnsPostListener listener) {
		// a screen embedded in an ActivityGroup has no window of its own to show a dialog on
		Activity host = activity;
		while (host.getParent() != null)
			host = host.getParent();
		new AlertDialog.Builder(host).setTitle("分享到")
				.setItems(BOARD_NAMES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						postShare(activity, BOARD[which], listener);
					}
				}).show();
	}
}

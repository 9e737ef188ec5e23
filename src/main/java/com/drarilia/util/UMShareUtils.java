package com.drarilia.util;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * 友盟分享: share opens the share board; sharedToFriend / sharedToWx / sharedToWB / sharedToQZone share
 * straight to WeChat Moments, a WeChat chat, Sina Weibo or QZone. The image is imageUrl, or the
 * drawable imageRes when imageUrl is null or "". A WeChat share answers through wxapi.WXEntryActivity,
 * the others through the listener (eCode 200 = shared).
 */
public class UMShareUtils {

	private static UMSocialService setShareContent(Activity activity, String title, String content,
			String targetUrl, String imageUrl, int imageRes) {
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		UMImage image;
		if (TextUtils.isEmpty(imageUrl)) {
			image = new UMImage(activity, imageRes);
		} else {
			image = new UMImage(activity, imageUrl);
		}
		image.setTitle(title);
		image.setTargetUrl(targetUrl);
		mController.setShareContent(content);
		mController.setShareMedia(image);
		return mController;
	}

	public static void share(Activity activity, String title, String content, String targetUrl,
			String imageUrl, int imageRes) {
		setShareContent(activity, title, content, targetUrl, imageUrl, imageRes).openShare(activity, null);
	}

	/**
	 * 微信朋友圈
	 */
	public static void sharedToFriend(Activity activity, String title, String content, String targetUrl,
			String imageUrl, int imageRes, SocializeListeners.SnsPostListener listener) {
		setShareContent(activity, title, content, targetUrl, imageUrl, imageRes).postShare(activity,
				SHARE_MEDIA.WEIXIN_CIRCLE, listener);
	}

	/**
	 * 微信好友
	 */
	public static void sharedToWx(Activity activity, String title, String content, String targetUrl,
			String imageUrl, int imageRes, SocializeListeners.SnsPostListener listener) {
		setShareContent(activity, title, content, targetUrl, imageUrl, imageRes).postShare(activity,
				SHARE_MEDIA.WEIXIN, listener);
	}

	/**
	 * 新浪微博
	 */
	public static void sharedToWB(Activity activity, String title, String content, String targetUrl,
			String imageUrl, int imageRes, SocializeListeners.SnsPostListener listener) {
		setShareContent(activity, title, content, targetUrl, imageUrl, imageRes).postShare(activity,
				SHARE_MEDIA.SINA, listener);
	}

	/**
	 * QQ空间
	 */
	public static void sharedToQZone(Activity activity, String title, String content, String targetUrl,
			String imageUrl, int imageRes, SocializeListeners.SnsPostListener listener) {
		setShareContent(activity, title, content, targetUrl, imageUrl, imageRes).postShare(activity,
				SHARE_MEDIA.QZONE, listener);
	}
}

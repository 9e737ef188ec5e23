/*
 * Stand-in for the Umeng social SDK's SHARE_MEDIA: the platforms a share or a sign-in goes to.
 * Own code; replaces the real Umeng social SDK, which is not in the build.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/** WeChat chat */
	WEIXIN,
	/** WeChat Moments */
	WEIXIN_CIRCLE,
	QQ,
	QZONE,
	/** Sina Weibo */
	SINA
}

/*
 * Stand-in for the Umeng social SDK's UMImage: the image of a share (a URL or a drawable of the
 * app), with the title and the link the share carries. Own code; replaces the real Umeng social
 * SDK, which is not in the build.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final String imageUrl;
	private final int imageRes;
	private String title;
	private String targetUrl;

	public UMImage(Context context, String imageUrl) {
		this.imageUrl = imageUrl;
		this.imageRes = 0;
	}

	public UMImage(Context context, int imageRes) {
		this.imageUrl = null;
		this.imageRes = imageRes;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	/** null for a drawable image */
	public String getImageUrl() {
		return imageUrl;
	}

	/** 0 for an image by URL */
	public int getImageRes() {
		return imageRes;
	}

	public String getTitle() {
		return title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}

package com.yj.util;

import com.yj.http.HttpCacheUtil;

/**
 * Image URLs for the keys that QiniuFileUpload hands back; served by the image host behind the
 * same setting as the API.
 */
public class QiniuUtil {

	public static String getImageUrl(String key) {
		if (StringUtil.isEmpty(key))
			return null;
		return HttpCacheUtil.getApiBase() + "/qiniu/" + key;
	}

	public static String getImageUrl(String key, int w, int h) {
		if (StringUtil.isEmpty(key))
			return null;
		return getImageUrl(key) + "?imageView2/1/w/" + w + "/h/" + h;
	}
}

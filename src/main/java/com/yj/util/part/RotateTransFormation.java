package com.yj.util.part;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;
import com.yj.util.ImageUtil;

public class RotateTransFormation implements Transformation {

	String url;
	int rotate;
	
	public RotateTransFormation(String url,int rotate) {
		this.url = url;
		this.rotate = rotate;
	}
	@Override
	public Bitmap transform(Bitmap source) {
		return ImageUtil.rotate(source, rotate);
	}

	@Override
	public String key() {
		// Picasso caches the transformed bitmap under this key, built from url and angle.
		return url+"rotate"+rotate;
	}

}

/*
 * A Picasso transformation that stamps the date from formatTime onto the loaded postmark image
 * through ImageLoadUtil.drawPostMarker. It replaces the source bitmap with a new one.
 */
package com.yj.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;
import com.yj.common.appData.AppDataFactory;

import java.lang.ref.WeakReference;

public class PostmarkTransformat implements Transformation {

	WeakReference<Context> contextRef;
	Long formatTime;
	public PostmarkTransformat(Context context , Long formatTime ){
		// The weak reference keeps this transformation, while Picasso holds it, from stopping the
		// caller's context from being collected.
		contextRef = new WeakReference<Context>(context);
		this.formatTime = formatTime;
	}
	@Override
	public String key() {
		// The cache key joins the time and a suffix, so 1000 becomes "1000postmark"; a different
		// time gets a separately cached result.
		return formatTime+"postmark";
	}

	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap newBitmap;
		if(contextRef.get() != null){
			newBitmap = ImageLoadUtil.drawPostMarker(source ,contextRef.get(),formatTime);
			if(source != null){
				// Picasso's Transformation contract asks that the source be recycled when a
				// different bitmap is returned.
				source.recycle();
			}
		}else{
			// Without the caller's context the app context draws the same postmark.
			newBitmap = ImageLoadUtil.drawPostMarker(source ,AppDataFactory.getAppData().getContext(),formatTime);
			if(source != null){
				source.recycle();
			}
		}
		// The returned bitmap is always a new one drawn by drawPostMarker, never the source.
		return newBitmap;
	}

}

package com.yj.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * 圆形头像: scales the image to targetSize (when not -1), crops the centre square and draws it
 * as a circle with a white border of the given width.
 */
public class CircleImageTransForm implements Transformation {

	private String key;
	private int width;
	private int targetSize;

	public CircleImageTransForm(String key, int width, int targetSize) {
		this.key = key;
		this.width = width;
		this.targetSize = targetSize;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap scaled = source;
		if (targetSize > 0 && source.getWidth() > 0) {
			scaled = Bitmap.createScaledBitmap(source, targetSize,
					Math.max(1, source.getHeight() * targetSize / source.getWidth()), true);
		}
		int size = Math.min(scaled.getWidth(), scaled.getHeight());
		Bitmap square = Bitmap.createBitmap(scaled, (scaled.getWidth() - size) / 2,
				(scaled.getHeight() - size) / 2, size, size);
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFFFFFFFF);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawCircle(r, r, Math.max(1, r - width), paint);
		if (square != scaled)
			square.recycle();
		if (scaled != source)
			scaled.recycle();
		source.recycle();
		return result;
	}

	@Override
	public String key() {
		return "circle" + key + width + "_" + targetSize;
	}
}

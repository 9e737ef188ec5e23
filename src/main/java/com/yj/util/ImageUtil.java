package com.yj.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.drarilia.common.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * 压缩图片: decodes the photo scaled down to fit maxWidth x maxHeight and writes it as a JPEG
	 * to targetPath.
	 */
	public static File getCompressImage(Context context, String path, int maxWidth, int maxHeight, String targetPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		File target = new File(targetPath);
		target.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(target);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap.recycle();
		return target;
	}

	public static Bitmap rotate(Bitmap source, int degrees) {
		if (degrees == 0)
			return source;
		Matrix m = new Matrix();
		m.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
		if (rotated != source)
			source.recycle();
		return rotated;
	}

	/** 保存到临时目录, 返回路径 */
	public static String saveBitmapToFile(Bitmap bitmap) {
		File file = new File(Constant.SDCARD_PATH_TEMP, System.currentTimeMillis() + ".jpg");
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getPath();
	}
}

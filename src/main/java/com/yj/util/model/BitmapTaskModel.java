/*
 * Counts outstanding bitmap loads: each startOne needs a matching finishOne, and isFinish holds
 * once the count reaches zero or below.
 */
package com.yj.util.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** 合成明信片时的加载计数 */
public class BitmapTaskModel {

	private int pending = 0;
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public void startOne() {
		pending++;
	}

	public void finishOne() {
		pending--;
	}

	public boolean isFinish() {
		return pending <= 0;
	}

	public ArrayList<Bitmap> getBitmaps() {
		return bitmaps;
	}
}

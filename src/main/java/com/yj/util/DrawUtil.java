/*
 * Composes Android bitmaps. It can overlay a View rendered as a bitmap onto another bitmap, fan a
 * list of photos into one stacked image, measure the pixel height of a font size, and stroke a
 * fixed three-segment curve. getViewBitmap feeds both overlay methods: it measures and lays out
 * the View at its natural size before reading its drawing cache. drawPhotos is the step
 * PostcardTarget calls once every photo of a postcard has arrived.
 */
package com.yj.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class DrawUtil {

	
	/**** 
	 * 为图片添加数字
	 * @param tv  参与生成的TextView
	 * @param backgroundBitmap
	 * @return
	 */
	public static Bitmap DrawOvalNum(TextView tv,Bitmap backgroundBitmap){
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		Bitmap sourceBitmap = null;
		Bitmap rightViewBitmap = null;
		int newW = 0;
		int newH = 0;
		if (tv != null) {
			sourceBitmap = getViewBitmap(tv);
			rightViewBitmap = backgroundBitmap;
			// The canvas grows by half the badge on the right and on top, so the badge sticks out
			// past the corner. Example: background 100x100 and badge 40x20 give a 120x110 canvas.
			// The background is drawn at (0,10) and the badge at (80,0).
			newW = rightViewBitmap.getWidth() + sourceBitmap.getWidth() / 2;
			newH = rightViewBitmap.getHeight() + sourceBitmap.getHeight() / 2;
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			Bitmap bitmap = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			c.drawBitmap(rightViewBitmap, 0, newH - rightViewBitmap.getHeight(), p);
			p.setStyle(Paint.Style.FILL);
			c.drawBitmap(sourceBitmap, newW - sourceBitmap.getWidth(), 0, p);
			return bitmap;
		}
		// A null TextView returns the given bitmap object itself, not a new composite.
		return backgroundBitmap;
	}
	
	/*****
	 * 绘制View到图片的右下角
	 * @param backGround
	 * @param forGround
	 * @return
	 */
	public static Bitmap drawRightViewBitmap( Bitmap backGround ,View forGround){
		// copy gives a mutable ARGB_8888 bitmap to draw on, so the passed bitmap is left
		// untouched.
		Bitmap backgroundBitmap = backGround.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap signBitmap = getViewBitmap(forGround);
		Canvas c = new Canvas(backgroundBitmap);
		Paint p = new Paint();
		// The bottom-right corner of the View's bitmap is aligned with the background's. A View
		// larger than the background gets negative offsets and is clipped at the top and left.
		c.drawBitmap(signBitmap, backgroundBitmap.getWidth() - signBitmap.getWidth(), backgroundBitmap.getHeight() - signBitmap.getHeight(), p);
		return backgroundBitmap;
	}
	/*****
	 * 根据字体大小获取当前字体的需占有的像素高度
	 * @param size  字体大小
	 * @return
	 */
	public static int getFontHeight(float size) {
		Paint p = new Paint();
		p.setTextSize(size);
		Paint.FontMetrics fm = p.getFontMetrics();
		// fm.top is negative, measured above the baseline. So descent - top spans the full line
		// from the top of the glyphs to below the baseline; it is rounded up and given 2 px of
		// extra margin.
		return (int) Math.ceil(fm.descent - fm.top) + 2;
	}

	/*****
	 * 根据View的信息获取其内容的Bitmap
	 * @param tv
	 * @return
	 */
	public static Bitmap getViewBitmap(View tv) {
		/*** 获取View内容的bitMap**/
		tv.setDrawingCacheEnabled(true);
		// UNSPECIFIED specs let the View report its natural content size. The View is then laid
		// out at exactly that size, so the cache built next matches its content even if it was
		// never attached to a window.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		tv.measure(widthSpec, heightSpec);
		tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
		tv.buildDrawingCache();
		// The result is the View's own drawing-cache bitmap rather than a separate copy.
		return tv.getDrawingCache();
	}
	
	/*****
	 * 把照片叠加成一个Bitmap
	 * @param bitmaps
	 * @param ivWidth
	 * @param ivHeight
	 * @param itemWidth
	 * @param itemHeight
	 * @return
	 */
	public static Bitmap drawPhotos(ArrayList<Bitmap> bitmaps,int ivWidth,int ivHeight,int itemWidth,int itemHeight){
		Bitmap newBM = Bitmap.createBitmap(ivWidth, ivHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(newBM);
		Paint p = new Paint();
		p.setAntiAlias(true);
		// These offsets centre one item in the target area. Example: ivWidth 300 and itemWidth 200
		// give beginL 50.
		int beginL = (ivWidth - itemWidth) / 2;
		int beginT = (ivHeight - itemHeight) / 2;
		Bitmap tempBitmap;
		// An empty list yields null, not a blank bitmap; PostcardTarget only calls this with a
		// non-empty list.
		if(bitmaps.size()== 0){
			return null;
		}
		if (bitmaps.size() == 1) {
			tempBitmap = bitmaps.get(0);
			Matrix m = new Matrix();
			m.setTranslate(beginL, beginT);
			c.drawBitmap(tempBitmap, m, p);
		} else {
			int baseRotate = 3;
			// The fan starts at 3*n/2 degrees (integer division) and steps down 3 degrees per
			// photo. For 3 photos that is 4, 1 and -2 degrees.
			int beginRotate =  baseRotate * bitmaps.size() / 2;
			int baseTransL = 15;
			int baseTransT = 5;

			int currTransL;
			int currTransT;
			for (int i = 0; i < bitmaps.size(); i++) {
				if(i > 0){
					// With DST_OVER, each later photo is painted behind the pixels already there,
					// so list item 0 stays on top.
					p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
				}
				tempBitmap = bitmaps.get(i);
				Matrix m = new Matrix();

				// Odd indices move left and down, even indices move right and up, and the shift
				// grows with i. i=1 gives (-15,+5) and i=2 gives (+30,-10) from the centred
				// position.
				if (i % 2 == 1) {
					currTransL = beginL + baseTransL * i * -1;
					currTransT = beginT + baseTransT * i;
				} else {
					currTransL = beginL + baseTransL * i;
					currTransT = beginT + baseTransT * i * -1;
				}
				// Each photo is rotated about its own centre first, then translated, so the
				// rotation does not depend on where it lands.
				m.postRotate(beginRotate - (baseRotate * i), itemWidth / 2, itemHeight / 2);
				m.postTranslate(currTransL, currTransT);
				c.drawBitmap(tempBitmap, m, p);
			}
		}
		return newBM;
	}
	
	
	/*****
	 * 根据圆心以及半径，旋转角度获取下一点的坐标（图形的中心，半径，旋转角度）
	 * @return
	 */
	private static Point getCirPoint(Point cent, int radius , int angle ){
		
		// The angle is in degrees, clockwise from straight up, because screen y grows downward.
		// Example: centre (0,0), radius 10, angle 90 gives (10,0); angle 0 gives (0,-10).
		int x = cent.x + (int)(radius * Math.sin(Math.toRadians(angle)));  
        int y = cent.y - (int)(radius * Math.cos(Math.toRadians(angle))); 
        return new Point(x, y);
	}
	
	
	public static void drawCurve(Point point ,Canvas c , Paint p){
		Path path = new Path();
		// The path is three chained quadratic segments, each starting where the previous one
		// ended. Together they climb 300 px while moving 150 px right from the given point.
		path.moveTo(point.x, point.y);  
        path.quadTo(point.x+37, point.y-40, point.x+50, point.y-100); 
        path.quadTo(point.x+63, point.y-175, point.x+100, point.y-200); 
        path.quadTo(point.x+138, point.y-225, point.x+150, point.y-300);
        c.drawPath(path, p);
	}
}

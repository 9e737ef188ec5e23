/*
 * Wraps Picasso image loads. Every call gets Picasso through the context held by AppDataFactory,
 * not a caller's context. loadBitmaps starts one PostcardTarget per photo, all sharing a
 * BitmapTaskModel, so the photos are stacked into the ImageView once the whole batch has reported
 * back. Other groups of methods cover prefetching, resizing and rotation, circular crops through
 * CircleImageTransForm, and placeholders taken from a resource or from the current drawable.
 * getImage is a blocking fetch, and the postmark methods stamp month, year and day onto the
 * postmark drawable.
 */
package com.yj.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.ImageView;

import com.yj.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.yj.common.appData.AppDataFactory;
import com.yj.util.model.BitmapTaskModel;
import com.yj.util.part.RotateTransFormation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageLoadUtil {
	
	

	/*****
	 * 
	 * @param pathes 照片Path信息
	 * @param iv 照片拼接到ImageView中
	 * @param maxValue 传入合成图片的最张数
	 * @param ivWidth ImageView的宽
	 * @param ivHeight ImageView的高
	 * @param itemWidth 图片的宽(单个图片的大小)(不带处罚、旋转)
	 * @param itemHeight 图片的高(单个图片的大小)(不带处罚、旋转)
	 */
	public static void loadBitmaps(ArrayList<String> pathes,ImageView iv,int maxValue,int ivWidth,int ivHeight,int itemWidth ,int itemHeight) {
		// One model is shared by every target of this call; it counts started and finished loads
		// and collects the bitmaps.
		BitmapTaskModel btm = new BitmapTaskModel();
		// At most maxValue paths are loaded and the rest are ignored. An empty list or a maxValue
		// of 0 starts nothing and leaves iv unchanged.
		for (int i = 0; i < pathes.size() && i < maxValue; i++){
			// startOne is called before into(), so the model counts each load before its target
			// can report back.
			btm.startOne();
			Picasso.with(AppDataFactory.getAppData().getContext())
			.load(new File(pathes.get(i)))
			.resize(itemWidth, itemHeight)
			.into(new PostcardTarget(iv, btm,ivWidth,ivHeight,itemWidth,itemHeight));
		}
	}
	
	/******
	 * 提前加载图片路径
	 * @param pathes 图片的位置
	 */
	public static void advanceLoad(ArrayList<String> pathes){
		// fetch pulls each image into Picasso's cache without a target. These paths go through
		// load(String), while loadBitmaps wraps them in File.
		for (int i = 0; i< pathes.size();i++){
			Picasso.with(AppDataFactory.getAppData().getContext())
			.load(pathes.get(i))
			.fetch();
		}
	}
	
	/**
	 * 展现当前Bitmap指定大小，以及旋转角度
	 * @param path 单张图片的路径
	 */
	public static void loadResizeRotateBitmap(String path,int width ,int height,int rotate,ImageView iv){
		// An angle of 0 skips the transformation; any other angle passes the path and angle to
		// RotateTransFormation.
		if(rotate == 0){
			Picasso.with(AppDataFactory.getAppData().getContext())
			.load(path)
			.resize(width, height)
			.into(iv);
		}else{
			Picasso.with(AppDataFactory.getAppData().getContext())
			.load(path)
			.resize(width, height)
			.transform(new RotateTransFormation( path,rotate))
			.into(iv);
		}
	}
	/******
	 * 加载并重新设置大小(主要用于Gridview等需要等比例计算长宽的)
	 * @param path 图片路径
	 * @param width 当前图片宽
	 * @param height 当前图片高
	 * @param iv 目标图片
	 * @param cb 回调函数（计算Item高度）
	 */
	public static void loadLocalRisize(String path,int width ,int height,ImageView iv,Callback cb){
			// centerCrop makes the image exactly width x height and crops the overflow. cb is
			// notified on success or on error.
			Picasso.with(AppDataFactory.getAppData().getContext())
			.load(new File(path))
			.resize(width, height)
			.centerCrop()
			.into(iv,cb);
	}
	
	
	/*****
	 * 原有格式直接显示图片
	 * @param url 图片路径
	 * @param imageView
	 * @param holderResId 展示占位图（用于设置别人的头像）
	 */
	public static void loadImage(String url, ImageView imageView,
			int holderResId) {
			// The resource placeholder is shown until the URL has loaded.
			Picasso.with(AppDataFactory.getAppData().getContext()).load(url)
					.placeholder(holderResId).into(imageView);
	}
	
	
	/****
	 * 直接加载圆角图片
	 * @param imageView  显示圆角的ImagView
	 * @param holderResId 预加载的占位图片
	 * @param width 圆角指定的width(自取boolder优化)
	 * @param targetSize 强行等比缩放的宽度
	 */
	public static void loadCirImage(ImageView imageView,
			int holderResId ,int width ,int targetSize ) {
			// The loaded image is the resource itself, not a URL. The resource id, turned into
			// text, is the first argument to CircleImageTransForm.
			Picasso.with(AppDataFactory.getAppData().getContext()).load(holderResId)
			.transform(new CircleImageTransForm(holderResId+"" ,width ,targetSize))
					.into(imageView);
	}
	
	/****
	 * 直接加载圆角图片（不预先处理）
	 * @param imageView  显示圆角的ImagView
	 * @param holderResId 预加载的占位图片
	 * @param width 圆角指定的width(to boolder)
	 */
	public static void loadCirImage(ImageView imageView,
			int holderResId ,int width) {
			// Same as the version above, but passes -1 where targetSize would go.
			Picasso.with(AppDataFactory.getAppData().getContext()).load(holderResId)
			.transform(new CircleImageTransForm(holderResId+"" ,width ,-1))
					.into(imageView);
	}
	
	/*****
	 * 原有格式直接显示图片
	 * @param url 图片路径
	 * @param imageView
	 * @param holderResId 展示占位图
	 * @param width 圆角指定的width
	 * @param targetSize 强行等比缩放的宽度
	 */
	public static void loadCirImage(String url, ImageView imageView,
			int holderResId ,int width ,int targetSize ) {
			// The URL is both the image to load and the first argument to CircleImageTransForm,
			// and the resource is only the placeholder.
			Picasso.with(AppDataFactory.getAppData().getContext()).load(url)
					.placeholder(holderResId)
					.transform(new CircleImageTransForm(url ,width ,targetSize))
					.into(imageView);
	}
	
	/*****
	 * 原有格式直接显示图片
	 * @param url 图片路径
	 * @param imageView
	 * @param holderResId 展示占位图
	 * @param width 因为是圆角需要强制规定一个整形
	 */
	public static void loadCirImage(String url, ImageView imageView,
			int holderResId ,int width) {
			// Same as the version above, with -1 in place of targetSize.
			Picasso.with(AppDataFactory.getAppData().getContext()).load(url)
					.placeholder(holderResId)
					.transform(new CircleImageTransForm(url ,width ,-1))
					.into(imageView);
	}
	
	/*****
	 * 原有格式直接显示图片
	 * @param url 图片路径
	 * @param imageView
	 * @param holderResId 展示占位图
	 */
	public static void loadCirImage(String url, ImageView imageView,
			int holderResId, int width , Callback callback) {
			// Same circular load, with callback notified on success or failure.
			Picasso.with(AppDataFactory.getAppData().getContext()).load(url)
					.placeholder(holderResId)
					.transform(new CircleImageTransForm(url ,width ,-1))
					.into(imageView,callback);
	}
	
	
	/****
	 * 原有格式直接显示图片
	 * @param url 图片路径
	 * @param imageView
	 * @param holderResId 	展示占位图
	 * @param isHolder 是否继续使用占位图
	 */
	public static void loadCirImage(String url, ImageView imageView,
			int holderResId, int width , boolean isHolder) {
		// With isHolder set and an image already showing, the current drawable stays up while the
		// new circle loads. Otherwise the resource placeholder is used.
		if(isHolder && imageView.getDrawable() != null){
			Picasso.with(AppDataFactory.getAppData().getContext()).load(url)
			.placeholder( imageView.getDrawable())
			.transform(new CircleImageTransForm(url ,width ,-1))
			.into(imageView);
		}else{
			Picasso.with(AppDataFactory.getAppData().getContext()).load(url)
			.placeholder(holderResId)
			.transform(new CircleImageTransForm(url ,width ,-1))
			.into(imageView);
		}
	}
	
	
	
	/*****
	 * 原有格式直接显示图片
	 * @param url 图片路径
	 * @param imageView
	 * @param holderResId 展示占位图
	 */
	public static void loadImage(String url, ImageView imageView,
			int holderResId, Callback callback) {
			// callback reports when the load completes or fails.
			Picasso.with(AppDataFactory.getAppData().getContext()).load(url)
					.placeholder(holderResId).into(imageView, callback);
	}
	
	/*****
	 * 原有格式直接显示图片
	 * @param url 图片路径
	 * @param imageView
	 * @param holderResId 展示占位图
	 */
	public static void loadImage(String url, ImageView imageView,
			int holderResId, Transformation trans) {
			// The caller's Transformation is applied to the loaded bitmap before it is shown.
			Picasso.with(AppDataFactory.getAppData().getContext()).load(url)
					.placeholder(holderResId).transform(trans).into(imageView);
	}
	
	/*****
	 * 原有格式直接显示图片
	 * @param url 图片路径
	 * @param imageView 
	 */
	public static void loadImage(String url, ImageView imageView) {
		// No placeholder and no transformation: the URL is loaded straight into the view.
		Picasso.with(AppDataFactory.getAppData().getContext())
				.load(url).into(imageView);
	}
	
	
	/*****
	 * 原有格式直接显示图片，已有图片时用作占位图
	 * @param url 图片路径
	 * @param imageView 
	 * @param isHolder 是否需要使用占位图
	 */
	public static void loadImage(String url, ImageView imageView,boolean isHolder) {
		// With isHolder, an existing drawable is kept as placeholder; otherwise the ImageView
		// shows nothing until the load completes.
		if(isHolder && imageView.getDrawable() != null){
			Picasso.with(AppDataFactory.getAppData().getContext()).load(url)
			.placeholder(imageView.getDrawable())
			.into(imageView);
		}else{
			Picasso.with(AppDataFactory.getAppData().getContext()).load(url).into(imageView);
		}
	}
	
	/*****
	 * 原有格式直接显示图片
	 * @param url 图片路径
	 * @param imageView 
	 */
	public static void loadImage(String url, ImageView imageView,Callback callback) {
		Picasso.with(AppDataFactory.getAppData().getContext())
		.load(url).into(imageView,callback);
	}
	
	
	/*****
	 * 原有格式直接显示图片，已有图片时用作占位图
	 * @param url 图片路径
	 * @param imageView 
	 * @param isHolder 是否需要使用占位图
	 */
	public static void loadImage(String url, ImageView imageView,boolean isHolder,Callback callback) {
		// Same placeholder choice as loadImage(url, imageView, isHolder), with callback added.
		if(isHolder && imageView.getDrawable() != null){
			Picasso.with(AppDataFactory.getAppData().getContext()).load(url)
			.placeholder(imageView.getDrawable())
			.into(imageView,callback);
		}else{
			Picasso.with(AppDataFactory.getAppData().getContext()).load(url)
			.into(imageView,callback);
		}
	}
	
	
	public static void loadImage(int resId, ImageView imageView) {
		// Loads a drawable resource through Picasso, so it goes through the same cache and async
		// path as the URL loads.
		Picasso.with(AppDataFactory.getAppData().getContext())
		.load(resId).into(imageView);
	}
	
	public static void loadImage(Uri uri,  ImageView imageView) {
		// The Uri overload of Picasso.load is used.
		Picasso.with(AppDataFactory.getAppData().getContext())
		.load(uri).into(imageView);
	}
	
	public static Bitmap getImage(String url){
		Bitmap bmp = null;
		try {
			// Picasso's get() runs synchronously and refuses to run on the main thread. An
			// IOException is printed and the method returns null.
			bmp = Picasso.with(AppDataFactory.getAppData().getContext()).load(url).get();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	
	public static void loadPostmark(Context context,Long formatTime,ImageView iv){
		// PostmarkTransformat stamps the date onto the postmark drawable. Its key includes
		// formatTime, so each time value is cached as its own image.
		Picasso.with(AppDataFactory.getAppData().getContext())
		.load(R.drawable.youchuo)
		.transform(new PostmarkTransformat(context,formatTime))
		.into(iv);
	}
	public static Bitmap drawPostMarker(Bitmap sourceBitmap  ,Context context,Long formatTime){
		// The result is a new ARGB_8888 bitmap the same size as the source. The source is drawn
		// first at the origin and the text goes over it; the source itself is not changed.
		Bitmap backBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),sourceBitmap.getHeight() , Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(backBitmap);
		Paint p = new Paint();
		p.setAntiAlias(true); // 消除锯齿
		p.setStyle(Paint.Style.FILL); // 设置实心
		// With centre alignment, each drawText x coordinate is the centre of the text, not its
		// left edge.
		p.setTextAlign(Paint.Align.CENTER);// 设置从中间开始
		
		c.drawBitmap(sourceBitmap, 0,0,p);
		p.setColor(context.getResources().getColor(R.color.postcard_color));
		String month = DateUtils.getMonth(formatTime);
		int year = DateUtils.getYeak(formatTime);
		int day = DateUtils.getDayForMonth(formatTime);
		
		// All sizes and positions are dp values passed through dip2px. The month is drawn at
		// (75,95) in size 30, the year below it at (100,130) in size 24, and the day at (130,95)
		// in size 36 on the month's baseline.
		p.setTextSize(UnitCaseChangeUtil.dip2px(30.0F));
		p.setStrokeWidth(UnitCaseChangeUtil.dip2px(3.0F));
		c.drawText(month, UnitCaseChangeUtil.dip2px(75.0F),UnitCaseChangeUtil.dip2px(95.0F), p);
		p.setTextSize(UnitCaseChangeUtil.dip2px(24.0F));
		p.setStrokeWidth(UnitCaseChangeUtil.dip2px(1.0F));
		c.drawText(year+"", UnitCaseChangeUtil.dip2px(100.0F), UnitCaseChangeUtil.dip2px(130.0F), p);
		p.setTextSize(UnitCaseChangeUtil.dip2px(36.0F));
		p.setStrokeWidth(UnitCaseChangeUtil.dip2px(3.0F));
		// Days below 10 get a leading zero, so day 7 prints as "07" and the day is always two
		// digits.
		if(day < 10){
			c.drawText("0"+day, UnitCaseChangeUtil.dip2px(130.0F), UnitCaseChangeUtil.dip2px(95.0F), p);
		}else{
			c.drawText(day+"", UnitCaseChangeUtil.dip2px(130.0F), UnitCaseChangeUtil.dip2px(95.0F), p);
		}
		
		return backBitmap;
	}
	
	public static Bitmap drawPostMarker(Context context,Long formatTime){
		// This overload decodes the postmark drawable itself instead of taking a source bitmap.
		// The drawing steps below repeat the other overload, so a layout change has to be made in
		// both.
		Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.youchuo);
		Bitmap backBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),sourceBitmap.getHeight() , Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(backBitmap);
		Paint p = new Paint();
		p.setAntiAlias(true); // 消除锯齿
		p.setStyle(Paint.Style.FILL); // 设置实心
		p.setTextAlign(Paint.Align.CENTER);// 设置从中间开始
		
		c.drawBitmap(sourceBitmap, 0,0,p);
		p.setColor(context.getResources().getColor(R.color.postcard_color));
		String month = DateUtils.getMonth(formatTime);
		int year = DateUtils.getYeak(formatTime);
		int day = DateUtils.getDayForMonth(formatTime);
		
		p.setTextSize(UnitCaseChangeUtil.dip2px(30.0F));
		p.setStrokeWidth(UnitCaseChangeUtil.dip2px(3.0F));
		c.drawText(month, UnitCaseChangeUtil.dip2px(75.0F),UnitCaseChangeUtil.dip2px(95.0F), p);
		p.setTextSize(UnitCaseChangeUtil.dip2px(24.0F));
		p.setStrokeWidth(UnitCaseChangeUtil.dip2px(1.0F));
		c.drawText(year+"", UnitCaseChangeUtil.dip2px(100.0F), UnitCaseChangeUtil.dip2px(130.0F), p);
		p.setTextSize(UnitCaseChangeUtil.dip2px(36.0F));
		p.setStrokeWidth(UnitCaseChangeUtil.dip2px(3.0F));
		if(day < 10){
			c.drawText("0"+day, UnitCaseChangeUtil.dip2px(130.0F), UnitCaseChangeUtil.dip2px(95.0F), p);
		}else{
			c.drawText(day+"", UnitCaseChangeUtil.dip2px(130.0F), UnitCaseChangeUtil.dip2px(95.0F), p);
		}
		
		return backBitmap;
	}
	
}

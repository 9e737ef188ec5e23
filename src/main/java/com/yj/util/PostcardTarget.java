/*
 * A Picasso Target for one photo of a stacked postcard. All targets from one loadBitmaps call
 * share a BitmapTaskModel. Each success adds its bitmap, and each success or failure counts one
 * load as finished. The callback that finds the model finished stacks every collected bitmap with
 * DrawUtil.drawPhotos and shows the result in the ImageView.
 */
package com.yj.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.yj.util.model.BitmapTaskModel;

/*****
 * 合成明信片用的Target
 *
 */
public class PostcardTarget implements Target{

	ImageView iv;
	BitmapTaskModel taskModel;
	int ivWidth ,ivHeight,itemWidth,itemHeight;
	
	public PostcardTarget( ImageView iv, BitmapTaskModel taskModel, int ivWidth,int ivHeight ,
			int itemWidth ,int itemHeight) {
		
		this.iv = iv;
		this.taskModel = taskModel;
		this.ivWidth = ivWidth;
		this.ivHeight = ivHeight;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		// A failed load still counts as finished, so the postcard is built from the photos that
		// did load. If none loaded, the ImageView is left as it was.
		taskModel.finishOne();
		if(taskModel.isFinish()){
			if(taskModel.getBitmaps().size() > 0){
				Bitmap bitmap =  DrawUtil.drawPhotos(taskModel.getBitmaps()  ,ivWidth ,ivHeight ,itemWidth ,itemHeight);
				iv.setImageBitmap(bitmap);
			}
		}
		
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		// The bitmap is added before finishOne, so a finished model already holds it. The list
		// follows arrival order, not path order, so the photo that ends on top in drawPhotos is
		// whichever loaded first.
		taskModel.getBitmaps().add(bitmap);
		taskModel.finishOne();
		if(taskModel.isFinish()){
			Bitmap stacked =  DrawUtil.drawPhotos(taskModel.getBitmaps() ,ivWidth ,ivHeight ,itemWidth ,itemHeight);
			iv.setImageBitmap(stacked);
		}
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
		
	}

}

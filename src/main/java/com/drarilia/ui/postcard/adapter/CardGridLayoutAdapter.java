/*
 * Lays out grouped local photos inside a RelativeLayout as a four-column grid, with a title row
 * above each place group, and recycles the photo views as a ListenScrollView reports scrolling.
 * The constructor moves the "其他" place to the end of the list. initMap then works out the absolute
 * position of every model and returns the total content height. layoutTitle and layoutPhotos add
 * the first views, and onScrollChanged then keeps a window of photos that have views, topIndex
 * inclusive to bottomIndex exclusive. It moves views that scroll away into the notUseViews pool
 * and takes them from there, through getView, for photos that scroll in, so initMap must run
 * before both layout methods and layoutPhotos before any scrolling.
 */
package com.drarilia.ui.postcard.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.GlobalData;
import com.drarilia.model.LayoutModel;
import com.drarilia.model.LocalPhotoModel;
import com.drarilia.model.PostcardTitleModel;
import com.squareup.picasso.Callback;
import com.yj.util.ImageLoadUtil;
import com.yj.util.UnitCaseChangeUtil;
import com.yj.util.WindowUtil;
import com.yj.widget.ListenScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CardGridLayoutAdapter implements ListenScrollView.ScrollViewListener, View.OnClickListener {

	/**
	 * Photo models across all groups in layout order; the index into this list is what topIndex,
	 * bottomIndex and ViewHolder.photoIndex refer to.
	 */
	ArrayList<LocalPhotoModel> photoList = new ArrayList<LocalPhotoModel>();
	ArrayList<PostcardTitleModel> titleList = new ArrayList<PostcardTitleModel>();
	/**
	 * Pool of detached item views that getView reuses before inflating new ones.
	 */
	ArrayList<View> notUseViews = new ArrayList<View>();

	Map<String, ArrayList<LayoutModel>> collection;
	Context context;
	LayoutInflater inflater;
	RelativeLayout rl;
	ArrayList<String> places;
	int itemWidth;
	int itemHeight;
	int checkWidth;
	int checkHeight;
	
	int hGap = UnitCaseChangeUtil.dip2px(4);
	int vGap = UnitCaseChangeUtil.dip2px(4);
	
	/**
	 * First photo index that currently has a view.
	 */
	int topIndex = 0;
	int bottomIndex = 0;
	int titleHeight;
	
	int row = 0; // 记录一共多少行

	private ArrayList<MyCallback> callbackList = new ArrayList<MyCallback>();

	int animCx;
	int animCy;

	public CardGridLayoutAdapter(Map<String, ArrayList<LayoutModel>> collection, Context context, RelativeLayout rl,
			ArrayList<String> places) {
		this.collection = collection;
		this.context = context;
		getPhotoItemSize(context);
		inflater = LayoutInflater.from(context);
		this.rl = rl;

		// 将其他 放到最后
		for (int i = 0; i < places.size(); i++) {
			// Only the first "其他" entry is moved, and the caller's list itself is changed, not a
			// copy.
			if (places.get(i).equals("其他")) {
				places.remove(i);
				places.add("其他");
				break;
			}
		}
		this.places = places;
	}

	public int row() {
		return row;
	}

	// 计算图片 Item 的高度和宽度
	private void getPhotoItemSize(Context context) {
		// Four columns share the screen width with three gaps between them; with a 1080 px width
		// and a 12 px gap each item is (1080 - 36) / 4 = 261 px, square.
		itemWidth = (WindowUtil.getPhoneWidth(context) - hGap * 3) / 4;
		itemHeight = itemWidth;
		checkWidth = itemWidth / 4;
		checkHeight = itemHeight / 4;
		titleHeight = UnitCaseChangeUtil.dip2px(80);

		// Screen point from which newly laid-out photos fly into place, used by MyCallback.
		animCx = GlobalData.SCREEN_WIDTH / 2;
		animCy = 200;
	}

	/**
	 * currierTop is the top of the row being filled and bottom the running lower edge of all
	 * content laid out so far.
	 */
	int currierTop = 0;
	int bottom = 0;

	/**
	 * Lists are appended to, not reset; only currierTop and bottom restart at zero here.
	 */
	public int initMap() {
		currierTop = 0;
		bottom = 0;
		for (String place : places) {
			if (!place.equals("其他")) {
				layoutOneItem(place);
			}
		}
		// “其他”放到最后
		if (places.contains("其他")) {
			layoutOneItem("其他");
		}
		return bottom;
	}

	/**
	 * Entry 0 of a group must be a PostcardTitleModel and the rest LocalPhotoModel, or the casts
	 * throw; the group must exist in collection.
	 */
	private void layoutOneItem(String place) {
		ArrayList<LayoutModel> list = collection.get(place);
		for (int i = 0; i < list.size(); i++) {
			int top, left;
			LayoutModel lm = list.get(i);
			if (i == 0) {
				top = currierTop = bottom;
				bottom = currierTop + titleHeight;
				lm.setTop(top);
				lm.setLeft(0);
				lm.setBottom(bottom);
				titleList.add((PostcardTitleModel) lm);
			} else {
				// Entries 1, 5, 9, … open a new row vGap below the previous bottom; the next three
				// share that row's top. With 261 px items and 12 px gaps the lefts are 0, 273, 546
				// and 819.
				if (i % 4 == 1) {
					top = currierTop = bottom + vGap;
					bottom = currierTop + itemHeight;
					lm.setLeft(0);
				} else if (i % 4 == 2) {
					lm.setLeft(itemWidth + hGap);
				} else if (i % 4 == 3) {
					lm.setLeft((itemWidth + hGap) * 2);
				} else if (i % 4 == 0) {
					lm.setLeft((itemWidth + hGap) * 3);
				}
				lm.setTop(currierTop);
				lm.setBottom(bottom);
				photoList.add((LocalPhotoModel) lm);
			}
		}
	}
	
	/**
	 * 放入标题
	 * @param rl
	 */
	public void layoutTitle(RelativeLayout rl) {
		for (int i = 0; i < titleList.size(); i++) {
			PostcardTitleModel tm = titleList.get(i);
			View v = inflater.inflate(R.layout.postcard_find_title, rl, false);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleHeight);
			p.setMargins(tm.getLeft(), tm.getTop(), 0, 0);
			v.setLayoutParams(p);
			TextView postcard_find_title_local = (TextView) v.findViewById(R.id.postcard_find_title_local);
			postcard_find_title_local.setText(tm.getTitle());
			rl.addView(v);
		}
	}
	

	/**
	 * 初始化放入图片
	 * 
	 * @param rl
	 */
	public void layoutPhotos(RelativeLayout rl) {
		for (int i = 0; i < photoList.size(); i++) {
			LocalPhotoModel lpm = photoList.get(i);
			// Only photos whose top lies within the first screen height get views now; the rest
			// wait for scrolling.
			if (lpm.getTop() >= GlobalData.SCREEN_HEIGHT)
				break;
			View v = getView(lpm, i);
			ViewHolder h = (ViewHolder) v.getTag();
			rl.addView(v);
			loadFile(lpm, h, From.layout, v);
			// One past the last photo with a view, as the scroll code reads it.
			bottomIndex = i + 1;
			lpm.setView(v);
		}
	}

	private void loadFile(LocalPhotoModel lpm, ViewHolder h, From from, View v) {
		// Only the first layout gets an animating callback, and it is kept in callbackList so
		// clear() can drop its view; scroll-time loads pass no callback.
		if (from == From.layout) {
			MyCallback myCallback = new MyCallback(v, lpm, from);
			ImageLoadUtil.loadLocalRisize(lpm.getPath(), itemWidth, itemHeight, h.postcard_find_item_photo,
					myCallback);
			callbackList.add(myCallback);
		} else {
			ImageLoadUtil.loadLocalRisize(lpm.getPath(), itemWidth, itemHeight, h.postcard_find_item_photo, null);
		}
	}

	private View inflaterItem(LocalPhotoModel lpm) {
		// inflaterNum counts how many item views have been created rather than reused.
		inflaterNum ++;
		ViewHolder h = new ViewHolder();
		FrameLayout v = (FrameLayout) inflater.inflate(R.layout.postcard_find_item_iv, rl, false);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
		p.setMargins(lpm.getLeft(), lpm.getTop(), 0, 0);
		v.setLayoutParams(p);

		h.postcard_find_item_photo = (ImageView) v.findViewById(R.id.postcard_find_item_photo);
		h.postcard_find_item_cb = (CheckBox) v.findViewById(R.id.postcard_find_item_cb);

		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(itemWidth, itemHeight);
		h.postcard_find_item_photo.setLayoutParams(fp);
		
		FrameLayout.LayoutParams cfp = new FrameLayout.LayoutParams(checkWidth, checkHeight);
		// The check box is a quarter of the item in each direction, pinned to the lower right
		// corner.
		cfp.gravity = Gravity.BOTTOM + Gravity.RIGHT;
		h.postcard_find_item_cb.setLayoutParams(cfp);
		
		v.setTag(h);

		return v;
	}

	class MyCallback implements Callback {
		/**
		 * Held weakly so a pending image load does not keep a removed view alive.
		 */
		WeakReference<View> viewRef;
		LocalPhotoModel lpm;
		From from;

		/**
		 * Drops the view but keeps the fields, so a load that ends afterwards finds no view and
		 * does nothing.
		 */
		private void clear() {
			viewRef.clear();
		}

		public MyCallback(View fm, LocalPhotoModel lpm, From from) {
			this.viewRef = new WeakReference<View>(fm);
			this.lpm = lpm;
			this.from = from;
		}

		@Override
		public void onError() {//加载图片错误
			Log.i(lpm.getPath(), "Bitmap onfail");
		}

		@Override
		public void onSuccess() {
			if (viewRef.get() != null) {

				View v = viewRef.get();
				// The animation is posted to the view's queue, and the reference is read again
				// inside run because clear() may have dropped it meanwhile.
				v.post(new Runnable() {
					@Override
					public void run() {
						View view;
						TranslateAnimation ta;
						switch (from) {
						case layout:
							view = viewRef.get();
							if (view != null) {
								// Starts offset so the item appears at (animCx, animCy) and slides
								// to its own place over 500 ms; for left 273 and animCx 540 it
								// begins 267 px to the right.
								ta = new TranslateAnimation(animCx - lpm.getLeft(), 0, animCy - lpm.getTop(), 0);
								ta.setDuration(500);
								view.startAnimation(ta);
							}
							break;
						case top:
							break;
						case bottom:
							break;
						default:
							break;
						}
					}
				});
			}
		}
	}

	enum From {
		layout, top, bottom,
	}

	private void clearMyCallBack() {
		for (MyCallback cb : callbackList) {
			cb.clear();
		}
		callbackList.clear();
	}

	int inflaterNum;
	boolean isBusy = false;
	@Override
	public void onScrollChanged(int x, int y, int oldx, int oldy) {
		// A second call while a pass is still running returns at once.
		if (isBusy) {
			return;
		}
		isBusy = true;
		int beginLoadT =  -1; // 要载入的第一个top
		int beginLoadB =  -1;// 要载入的第一个
		int beginReceB =  -1;
		int beginreceT =  -1;
		// 向下滑动
		if (y > oldy) {
			// 上部还有
			// 删除
			if (bottomIndex != 0 && bottomIndex <= photoList.size()) {
				// Scrolling down: from the top of the window, photos whose bottom is above the
				// scroll offset y lose their view to the pool and topIndex moves past them,
				// stopping at the first still visible.
				for (int i = topIndex; i < bottomIndex; 
						i++) {
					if(i == -1){
						continue;
					}
					int bottom = photoList.get(i).getBottom();
					// i 的底部<上划顶部
					if (footUpWindowHead(y, bottom)) {
						if(beginreceT ==-1){
							beginreceT = i;
						}
						View v = photoList.get(i).getView();
						rl.removeView(v);
						notUseViews.add(v);
						photoList.get(i).removeView();
						topIndex++;
					}else{
						break;
					}
				}
			}
			
			// 向下滑动
			// 加载下面的
			if (bottomIndex <= photoList.size()) {
				// Then photos below the window get views while their top is above y plus the
				// screen height; with a 1920 px screen and y = 2000, a photo at top 3800 is added.
				// Photos already scrolled past are skipped, though bottomIndex still moves past
				// them.
				for (int i = bottomIndex; i < photoList.size(); i++) {
					int bottom = photoList.get(i).getBottom();
					int top = photoList.get(i).getTop();
					// i的底部 < 下滑距离 （跳过）
					if (footUpWindowHead(y, bottom)) {
						bottomIndex ++;
						continue;
					}
					if (headUpWindowFoot(y, top)) {
						if(beginLoadB ==-1){
							beginLoadB = i;
						}
						// 从全部消失到刚出现 下划加载
						View v = getView(photoList.get(i), i);
						rl.addView(v);
						loadFile(photoList.get(i), (ViewHolder) v.getTag(), From.bottom, v);
						bottomIndex++ ;
						photoList.get(i).setView(v);
					} else {
						break;
					}
				}
			}
		}
		if (y < oldy) {
			// 向上滑动 删除底部
			if (bottomIndex <= photoList.size()) {
				// Scrolling up: from the end of the window, photos whose top has dropped below the
				// window's foot lose their view and bottomIndex shrinks.
				for (int i = bottomIndex - 1; i >= topIndex && i>=0; i--) {
					int top = photoList.get(i).getTop();
					if (headBelowWinodwFoot(y, top)) {
						if(beginReceB ==-1){
							beginReceB = i;
						}
						View v = photoList.get(i).getView();
						rl.removeView(v);
						notUseViews.add(v);
						photoList.get(i).removeView();
						bottomIndex --;
					} else {
						break;
					}
				}
			}
			// 向上滑动 加载top
			// topIndex is the first photo with a view, so loading starts just above it.
			for (int i = topIndex - 1; i >= 0; i--) {
				if(topIndex == -1){
					continue;
				}
				int bottom = photoList.get(i).getBottom();
				// A photo above the window gets a view while its bottom is still below y; the
				// first that is not stops the loop.
				if (footBelowWindowHead(y, bottom)) {
					if(beginLoadT ==-1){
						beginLoadT = i;
					}
					View v = getView(photoList.get(i), i);
					rl.addView(v);
					loadFile(photoList.get(i), (ViewHolder) v.getTag(), From.top, v);
					topIndex--;
					photoList.get(i).setView(v);
				} else {
					break;
				}
			}
		}
		isBusy = false;
	}

	/**
	 * 底部i 图片距离Top的距离 < y 底部位于最上划出栈时
	 * 
	 * @param y
	 * @param bottomY
	 * @return
	 */
	private boolean footUpWindowHead(int y, int bottomY) {
		return bottomY < y;
	}

	/**
	 * 最下方i 图片 距离Top的距离 < y ? 最上划入栈时
	 * 
	 * @param y
	 * @param topY
	 * @return
	 */
	private boolean headUpWindowFoot(int y, int topY) {
		return topY < GlobalData.SCREEN_HEIGHT + y;
	}

	private boolean headBelowWinodwFoot(int y, int topY) {
		return topY > GlobalData.SCREEN_HEIGHT + y;
	}

	private boolean footBelowWindowHead(int y, int bottomY) {
		return bottomY > y;
	}

	/**
	 * Reuses the first pooled view and moves it to the new photo's position; a null slot is
	 * removed and replaced by a new inflation. The check box is reset from the model so a reused
	 * view does not show the previous photo's state.
	 */
	private synchronized View getView(LocalPhotoModel lpm, int i) {
		View v;
		if (notUseViews.size() > 0) {
			v = notUseViews.get(0);
			if (v == null) { // 缓存中可能为 null
				v = inflaterItem(lpm);
				notUseViews.remove(0);
			} else {
				notUseViews.remove(v);
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
				p.setMargins(lpm.getLeft(), lpm.getTop(), 0, 0);
				v.setLayoutParams(p);
			}
		} else {
			v = inflaterItem(lpm);
		}
		ViewHolder h = (ViewHolder) v.getTag();
		// h.photoIndex lets onClick find the model for a reused view.
		h.photoIndex = i;
		h.postcard_find_item_cb.setChecked(lpm.isIschecked());
		v.setOnClickListener(this);
		return v;
	}

	class ViewHolder {
		ImageView postcard_find_item_photo;
		CheckBox postcard_find_item_cb; // 选择框
		int photoIndex;
	}

	/**
	 * Drops callback views, unlinks every model from its view and empties the pool and photoList.
	 */
	public void clear() {
		clearMyCallBack();
		for (LocalPhotoModel lpm : photoList) {
			lpm.setView(null);
		}
		this.notUseViews.clear();
		this.photoList.clear();
	}

	/**
	 * Checked photos are returned in layout order.
	 */
	public List<LocalPhotoModel> getAllChecked() {
		ArrayList<LocalPhotoModel> checkList = new ArrayList<LocalPhotoModel>();
		for (LocalPhotoModel lpm : photoList) {
			if (lpm.isIschecked()) {
				checkList.add(lpm);
			}
		}
		return checkList;
	}

	@Override
	public void onClick(View v) {
		ViewHolder h  = (ViewHolder) v.getTag();
		// The new state is written to the model through photoIndex, so it survives the view being
		// recycled and is restored by getView.
		boolean isChecked = !h.postcard_find_item_cb.isChecked();
		h.postcard_find_item_cb.setChecked(isChecked);
		photoList.get(h.photoIndex).setIschecked(isChecked);
	}
}

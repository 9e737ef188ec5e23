/*
 * Hosts a content page, a spread page and a message page as child activities, one at a time inside
 * a FrameLayout, and animates each switch between them. Each child is started through the
 * LocalActivityManager under a fixed id. Content and spread swap by a Y-axis flip: outOA turns the
 * container edge-on, SwapViews replaces the child, and enterOA turns it back, after which
 * removeLast destroys the child that left. Content and message swap by a zoom about the touched
 * point, rebuilt on each entry by prepareScaleAnim. The show field records the page on display and
 * decides what the back key does.
 */
package com.drarilia.ui.common;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.drarilia.R;
import com.drarilia.common.Messages;
import com.drarilia.ui.common.interfaces.ITabHostMenuHandler;
import com.drarilia.ui.postcard.PostcardMessageActivity;
import com.drarilia.ui.postcard.PostcardSpreadActivity;
import com.yj.util.UnitCaseChangeUtil;

import java.lang.ref.WeakReference;

public class MainActivity extends ActivityGroup implements ITabHostMenuHandler {

	ObjectAnimator outOA;
	ObjectAnimator enterOA;
	ObjectAnimator toMessageOA;
	ObjectAnimator backFromMessageOA;

	/**
	 * currentId names the child just put in the container and lastId the one still to be cleaned
	 * up; removeLast copies currentId into lastId after each transition.
	 */
	String currentId;
	String lastId;

	/**
	 * Transition code for the flip. The listeners read it at the midpoint instead of capturing it
	 * when built, so the reused animators follow each call.
	 */
	int position;
	DisplayNextView displayNextView;
	/**
	 * Held weakly; the zoom's last frame rebuilds the message view if this has been cleared.
	 */
	WeakReference<View> messageView;

	private FrameLayout container = null;
	/**
	 * Page on display; processBack picks its action from it.
	 */
	Show show = Show.content;
	String p_id = "";
	public static final String EXTRA_P_ID = "p_id";

	/**
	 * Tuning for both transitions: scaleNum sets how far the flip shrinks the page (at 90 degrees
	 * the scale is 1 - 90/600 = 0.85), and the trans and unit values are recomputed by every
	 * prepareScaleAnim.
	 */
	int cameraDistance = UnitCaseChangeUtil.dip2px(10000);
	int scaleNum = 600;
	int transX = -10000;
	int transY = -10000;
	float unitTX = 0;
	float unitTY = 0;

	private static final long serialVersionUID = 1L;

	/**
	 * Codes 1 and 4 go to applyScale, and codes 2 and 3 go to applyRotation and SwapViews.
	 */
	public static final int CONTENT_TO_MESSAGE = 1;
	public static final int CONTENT_TO_SPREAD = 2;
	public static final int SPREAD_TO_CONTENT = 3;
	public static final int MESSAGE_TO_CONTENT = 4;

	/**
	 * Time of the last exit toast; starting at 0 makes the first back press on the content page
	 * show the toast.
	 */
	private long firstime = 0;
	
	public static final String MAIN = "main";
	public static final String FROM = "from";

	enum Show {
		content, message, spread;
	}

	/**
	 * Posted by applyScale for the return from the message page. It puts a new content child in
	 * and plays backFromMessageOA, which must already exist from an earlier zoom into the message
	 * page. Other codes do nothing.
	 */
	private final class ScaleSwapViews implements Runnable {
		private final int mPosition;

		public ScaleSwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			if (mPosition == MESSAGE_TO_CONTENT) {
				container.removeAllViews();
				final Intent intent = new Intent(MainActivity.this, CommonContentActivity.class);
				show = Show.content;
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putSerializable("content", MainActivity.this);
				intent.putExtras(bundle);
				view = MainActivity.this.getLocalActivityManager().startActivity("content", intent)
						.getDecorView();
				container.addView(view);
				currentId = "content";
				backFromMessageOA.start();
			}
		}
	}

	/**
	 * Defers the child swap to the container's message queue when a view animation ends.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		private DisplayNextView(int position) {
			this.mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			container.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			this.mPosition = position;
		}

		/**
		 * Runs once the flip reaches 90 degrees and the container is edge-on, so the swap is not
		 * seen; enterOA then turns the new child in from -90. Codes other than 2 and 3 only replay
		 * enterOA.
		 */
		public void run() {
			final float centerX = container.getWidth() / 2.0f;
			final float centerY = container.getHeight() / 2.0f;
			if (mPosition == SPREAD_TO_CONTENT) {
				toContent();
			} else if (mPosition == CONTENT_TO_SPREAD) {
				toSpread();
			}
			enterOA.start();
		}

		private void toSpread() {
			container.removeAllViews();
			Intent intent = new Intent(MainActivity.this, PostcardSpreadActivity.class);
			show = Show.spread;
			intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", MainActivity.this);
			intent.putExtras(bundle);
			intent.putExtra(EXTRA_P_ID, p_id);
			view = MainActivity.this.getLocalActivityManager().startActivity("list", intent)
					.getDecorView();
			container.addView(view);
			currentId = "list";
		}

		private void toContent() {
			container.removeAllViews();
			Intent intent = new Intent(MainActivity.this, CommonContentActivity.class);
			show = Show.content;
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			bundle.putSerializable("content", MainActivity.this);
			intent.putExtras(bundle);
			view = MainActivity.this.getLocalActivityManager().startActivity("content", intent)
					.getDecorView();
			container.addView(view);
			currentId = "content";
		}
	}

	private View view;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_main);
		container = (FrameLayout) findViewById(R.id.common_main);
		container.removeAllViews();
		final Intent intent = new Intent(this, CommonContentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		Bundle bundle = new Bundle();
		// Hands this activity to the child under the key "content"; the FROM extra is added only
		// on this first launch.
		bundle.putSerializable("content", this);
		bundle.putString(FROM, MAIN);
		intent.putExtras(bundle);

		view = getLocalActivityManager().startActivity("content", intent)
				.getDecorView();

		// Starting lastId at "content" means removeLast never destroys the content child.
		lastId = "content";
		container.addView(view);
		// Keeps the children's drawing caches for the animations that scale and rotate the
		// container.
		container.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
	}

	/**
	 * The two animators are built on the first call and reused afterwards. Each call only stores
	 * position and p_id, which SwapViews and the flip to spread read at the midpoint.
	 */
	public void applyRotation(int position, float start, float end, String p_id) {
		this.position = position;
		this.p_id = p_id;
		if (outOA == null) {
			// "kkk" is a dummy property; the animators only drive the update listeners
			outOA = ObjectAnimator.ofFloat(container, "kkk", 0, 90);
			outOA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float cVal = (Float) animation.getAnimatedValue();
					container.setPivotX(container.getWidth() / 2);
					container.setPivotY(container.getHeight() / 2);
					container.setCameraDistance(cameraDistance);
					container.setRotationY(cVal);
					// The scale falls from 1 to 0.85 as the angle goes from 0 to 90.
					container.setScaleX(1 - cVal / scaleNum);
					container.setScaleY(1 - cVal / scaleNum);
					// The last frame delivers exactly 90, so the swap is posted once per flip.
					if (cVal == 90) {
						container.post(new SwapViews(MainActivity.this.position));
					}
				}
			});
			outOA.setDuration(500);
			enterOA = ObjectAnimator.ofFloat(container, "kkk", -90, 0);
			enterOA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float cVal = (Float) animation.getAnimatedValue();
					container.setPivotX(container.getWidth() / 2);
					container.setPivotY(container.getHeight() / 2);
					container.setCameraDistance(cameraDistance);
					container.setRotationY(cVal);
					// cVal is negative here, so the scale grows from 0.85 back to 1.
					container.setScaleX(cVal / scaleNum + 1);
					container.setScaleY(cVal / scaleNum + 1);
					if (cVal == 0) {
						// At 0 the new child faces the user again, so the old one can be dropped.
						removeLast();
					}
				}
			});
			enterOA.setDuration(500);
		}
		outOA.start();
	}

	private void removeLast() {
		// The "content" child is kept alive; any other previous child is destroyed once the next
		// one is shown. currentId must already name the new child.
		if (!lastId.equals("content"))
			getLocalActivityManager().destroyActivity(lastId, true);
		lastId = currentId;
	}

	/**
	 * local and scale are read only for CONTENT_TO_MESSAGE; the back path passes null and 0 along
	 * with MESSAGE_TO_CONTENT.
	 */
	public void applyScale(int position, String p_id, int[] local, float scale) {
		this.p_id = p_id;
		if (position == MESSAGE_TO_CONTENT) {
			container.post(new ScaleSwapViews(position));
		} else if (position == CONTENT_TO_MESSAGE) {
			// Set before the zoom, so the removeLast in its last frame records the message child.
			currentId = "message";
			prepareMessageView();
			// The zoom animators are built again on every call, from this touch point and scale.
			prepareScaleAnim(local, scale);
			toMessageOA.start();
		}
	}

	private void prepareScaleAnim(int[] local, final float scale) {
		toMessageOA = ObjectAnimator.ofFloat(container, "kkk", 1.0f, scale);
		int[] conXY = new int[2];
		container.getLocationOnScreen(conXY);
		// Touch point relative to the container, used as the zoom pivot.
		transX = local[0] - conXY[0];
		transY = local[1] - conXY[1];
		// Example: a touch 200 px in with scale 3 gives unitTX = 100. At cValue 2 the container
		// shifts by -100 and at 3 by -200, moving the touched point toward the container's left
		// edge.
		unitTX = transX / (scale - 1);
		unitTY = transY / (scale - 1);
		toMessageOA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float cValue = (Float) animation.getAnimatedValue();
				container.setPivotX(transX);
				container.setPivotY(transY);
				// Final frame: the transform is reset and the message view replaces the content
				// page.
				if (cValue == scale) {
					container.setScaleX(1);
					container.setScaleY(1);
					container.setTranslationX(0f);
					container.setTranslationY(0f);
					container.removeAllViews();
					if (messageView.get() != null) {
						container.addView(messageView.get());
					} else {
						container.addView(prepareMessageView());
					}
					removeLast();
				} else {
					container.setScaleX(cValue);
					container.setScaleY(cValue);
					float tx = -(unitTX) * (cValue - 1);
					float ty = -(unitTY) * (cValue - 1);
					container.setTranslationX(tx);
					container.setTranslationY(ty);
				}
			}
		});
		// Reverse zoom that reuses the same pivot and per-unit shift, so leaving the message page
		// retraces the entry zoom.
		backFromMessageOA = ObjectAnimator.ofFloat(container, "kkk", scale, 1.0f);
		backFromMessageOA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float cValue = (Float) animation.getAnimatedValue();
				// Final frame: the content page is put back at full size and in place, and the
				// previous child is dropped.
				if (cValue == 1.0f) {
					container.setScaleX(1);
					container.setScaleY(1);
					container.setTranslationX(0f);
					container.setTranslationY(0f);
					removeLast();
				} else {
					container.setPivotX(transX);
					container.setPivotY(transY);
					container.setScaleX(cValue);
					container.setScaleY(cValue);
					float tx = -(unitTX) * (cValue - 1);
					float ty = -(unitTY) * (cValue - 1);
					container.setTranslationX(tx);
					container.setTranslationY(ty);
				}
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back events are consumed on both down and up but acted on only at ACTION_UP, so one
		// press runs processBack once. Other keys take the default dispatch.
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			int action = event.getAction();
			if (action == KeyEvent.ACTION_UP) {
				processBack();
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	
	@Override
	public void onBackPressed() {
		processBack();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On the content page, back asks for a second press before exiting. On the other pages it
	 * plays the transition back to content.
	 */
	private void processBack() {
		if(show == null){
			super.onBackPressed();
		}else{
			switch (show) {
			case content:
				doubleClickBack();
				break;
			case message:
				applyScale(MESSAGE_TO_CONTENT, "", null, 0);
				break;
			case spread:
				applyRotation(SPREAD_TO_CONTENT, 0, 90, "");
				break;
			default:
				break;
			}
		}
		
	}

	private void doubleClickBack() {
		long secondtime = System.currentTimeMillis();
		// Example: a press at 10,000 ms shows the toast, and a press at 12,000 ms is within 3000
		// ms and finishes the activity. A press at 14,000 ms instead would show the toast again.
		if (secondtime - firstime > 3000) {
			Toast.makeText(this, Messages.EXIT_ON_BACK, Toast.LENGTH_SHORT).show();
			firstime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * Starts the child under the id "message", marks the message page as shown and returns its
	 * decor view; p_id is added only when it is non-empty.
	 */
	private View prepareMessageView() {
		Intent intent = new Intent(MainActivity.this, PostcardMessageActivity.class);
		show = Show.message;
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		Bundle bundle = new Bundle();
		bundle.putSerializable("message", this);
		if (p_id != null && !p_id.equals("")) {
			bundle.putString(EXTRA_P_ID, p_id);
		}
		intent.putExtras(bundle);
		messageView = new WeakReference<View>(getLocalActivityManager().startActivity("message",
				intent).getDecorView());
		return messageView.get();
	}

	/**
	 * Public entry into the same back handling as the back key.
	 */
	public void back() {
		processBack();
	}
}

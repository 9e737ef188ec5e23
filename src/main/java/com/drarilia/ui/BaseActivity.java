/*
 * Base screen that the app's activities extend: it locks portrait orientation, initialises
 * GlobalData on create, and keeps a weak reference to itself in AppSingleton.activityList from
 * onStart until onDestroy. Resume and pause set onTop and forward the lifecycle to the push and
 * analytics SDKs. The navigation helpers hide the soft keyboard, start or finish activities, and
 * set slide animations on the parent activity when this one is embedded. A child screen needs two
 * back presses within three seconds to exit, while a standalone screen just closes.
 */
package com.drarilia.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.drarilia.R;
import com.drarilia.common.AppSingleton;
import com.drarilia.common.GlobalData;
import com.drarilia.common.Messages;
import com.umeng.analytics.MobclickAgent;
import com.yj.util.AppUtil;
import com.yj.util.LogUtil;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;

public class BaseActivity extends FragmentActivity {

	private static final String TAG = "BaseActivity";
	protected ProgressDialog progressDlg;
	public TextView btn_pre;
	public TextView title;
	public TextView btn_next;
	@SuppressWarnings("unused")
	public int new_notification_count = 0;
	public FrameLayout title_framelayout;
	/**
	 * Holds the time of the last back press that showed the exit hint. It starts at 0, so the
	 * first press always shows the hint.
	 */
	private long firstime = 0;
	/**
	 * The same reference object is added and removed, so the list's contains and remove calls
	 * match this instance by identity.
	 */
	private final WeakReference<Activity> wrA = new WeakReference<Activity>(this);
	public boolean viewComplete = false;
	@SuppressWarnings("unused")
	public boolean onTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Runs after super.onCreate, so every subclass has GlobalData set up before its own
		// setContentView and view lookups.
		GlobalData.init(this);// 初始化参数
	}
	
	public void doInViewComplete() {
	}
	
	@Override
	protected void onStart() {
		// The activity's one weak entry is added on onStart unless it is already listed, as on
		// returns from the stopped state. The weak reference lets the list point at the activity
		// without keeping it from being collected.
		if (!AppSingleton.getInstance().activityList.contains(wrA))
			AppSingleton.getInstance().activityList.add(wrA);
		super.onStart();
		LogUtil.i("start Runtime.getRuntime().totalMemory()", Runtime.getRuntime().totalMemory()+"");
	}

	@Override
	protected void onPause() {
		super.onPause();
		onTop = false;
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd(BaseActivity.class.getName());// 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onTop = true;
		JPushInterface.onResume(this);
		// isForeground is set true on every resume, and in this class only the double-back exit
		// path sets it false.
		AppSingleton.isForeground = true;
		MobclickAgent.onPageStart(BaseActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	public void closeActivity() {
		finish();
		// 从左边进入效果
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_from_right);
		// 关闭键盘
		AppUtil.hideKeywordMethod(this);
	}

	public void topCloseActivity() {
		finish();
		// 从上边进入效果
		overridePendingTransition(R.anim.slide_in_from_bottom,
				R.anim.slide_out_from_top);
		// 关闭键盘
		AppUtil.hideKeywordMethod(this);
	}

	public void closeTo(Intent intent) {
		finish();
		AppUtil.hideKeywordMethod(this);
		intentTo(intent);
		// closeTo finishes first, then intentTo starts the next screen with its right-slide pair,
		// and then closeTo sets the left-slide pair.
		if (getParent() != null)
			getParent().overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.slide_out_from_right);
		else
			overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.slide_out_from_right);
	}
	
	
	public void intentTo(Intent intent) {
		AppUtil.hideKeywordMethod(this);
		startActivity(intent);
		if (getParent() != null)
			getParent().overridePendingTransition(
					R.anim.slide_in_from_right, R.anim.slide_out_from_left);
		else
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_from_left);
	}

	public void intentTopTo(Intent intent) {
		AppUtil.hideKeywordMethod(this);
		startActivity(intent);
		if (getParent() != null)
			getParent().overridePendingTransition(R.anim.slide_in_from_top,
					R.anim.slide_out_from_bottom);
		else
			overridePendingTransition(R.anim.slide_in_from_top,
					R.anim.slide_out_from_bottom);
	}

	public void intentToResult(Intent intent, int tag) {
		AppUtil.hideKeywordMethod(this);
		startActivityForResult(intent, tag);
		if (getParent() != null)
			getParent().overridePendingTransition(
					R.anim.slide_in_from_right, R.anim.slide_out_from_left);
		else
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_from_left);
	}

	@Override
	public void onBackPressed() {

		if (getParent() != null) {
			long secondtime = System.currentTimeMillis();
			// Example: a first press is far more than 3000 ms after 0, so it shows the hint and
			// stores the time. A second press 2000 ms later is under the limit and kills the
			// tracked activities, while one 4000 ms later shows the hint again.
			if (secondtime - firstime > 3000) {
				Toast.makeText(this, Messages.EXIT_ON_BACK, Toast.LENGTH_SHORT)
						.show();
				firstime = System.currentTimeMillis();
			}
			else {
				AppSingleton.isForeground = false;
				AppUtil.KillUnusedActivity();
			}
		} else {
			closeActivity();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppSingleton.getInstance().activityList.remove(wrA);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer,
			String[] args) {
	}

	/**
	 * Always reports false whatever the lifecycle state, so callers cannot use it to tell whether
	 * this activity has been destroyed.
	 */
	@Override
	public boolean isDestroyed() {
		return false;
	}

}

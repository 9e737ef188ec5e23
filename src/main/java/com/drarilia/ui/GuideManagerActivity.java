/*
 * An onboarding pager. A ViewPager shows the guide images in PAGES, one indicator dot per image
 * follows the selected page, and only the last page shows the start button. Start stores the
 * current GlobalData.APP_VERSION under UserSPManager.ISFIRSTOPEN, then leaves for LoginActivity
 * through closeTo. Pages are built on demand in instantiateItem and removed in destroyItem, while
 * the dots are built once in onCreate.
 */
package com.drarilia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarilia.R;
import com.drarilia.common.GlobalData;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.login.LoginActivity;

/**
 * 引导页: shown by SplashActivity on a first open of this version. Start writes the first-open
 * key that Splash reads and goes to the login chooser.
 */
public class GuideManagerActivity extends BaseActivity {

	private static final int[] PAGES = { R.drawable.yindao_01, R.drawable.yindao_02, R.drawable.yindao_03,
			R.drawable.yindao_04 };
	private ViewPager guidePages;
	private LinearLayout dot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		guidePages = (ViewPager) findViewById(R.id.guidePages);
		dot = (LinearLayout) findViewById(R.id.dot);
		// One dot per page, added in PAGES order, so dot i stands for page i; showDot depends on
		// that index match.
		for (int i = 0; i < PAGES.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setPadding(8, 0, 8, 0);
			dot.addView(iv);
		}
		guidePages.setAdapter(new GuideAdapter());
		guidePages.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		// The listener only fires when the page changes, so page 0's dot is lit here.
		showDot(0);
	}

	private void showDot(int position) {
		for (int i = 0; i < dot.getChildCount(); i++) {
			((ImageView) dot.getChildAt(i)).setImageResource(i == position ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator);
		}
	}

	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is the page view itself, as instantiateItem returns, so the check is
			// by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(GuideManagerActivity.this).inflate(R.layout.guide_page, container, false);
			((ImageView) page.findViewById(R.id.img_guide)).setImageResource(PAGES[position]);
			View btn_start = page.findViewById(R.id.btn_start);
			// With four pages only position 3 shows the button; on the others it is GONE rather
			// than INVISIBLE, so it takes no space.
			btn_start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			btn_start.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This stores the version string, not a flag, so the saved value is whatever
					// APP_VERSION held when Start was tapped.
					UserSPManager.saveVlaueByKey(UserSPManager.ISFIRSTOPEN, GlobalData.APP_VERSION);
					closeTo(new Intent(GuideManagerActivity.this, LoginActivity.class));
				}
			});
			// The page is added to the container here and removed in destroyItem, as PagerAdapter
			// requires of views it creates.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

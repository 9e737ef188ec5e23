/*
 * Pages through the guide to its last page, taps the start button shown there and checks that the
 * app version is stored as first-open and the login screen is started next.
 */
package com.drarilia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.drarilia.AppTestCase;
import com.drarilia.R;
import com.drarilia.common.GlobalData;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideManagerActivityTest extends AppTestCase {

	@Test
	public void startOnLastPageWritesFirstOpenAndOpensLogin() {
		GuideManagerActivity guide = Robolectric.buildActivity(GuideManagerActivity.class).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
		// Pages are switched without smooth scrolling and the looper idled after each, so every
		// page has been laid out.
		for (int i = 1; i < pages.getAdapter().getCount(); i++) {
			pages.setCurrentItem(i, false);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		View start = null;
		// Only pages the ViewPager currently holds are searched; the last visible start button
		// found is clicked, and none found leaves start null.
		for (int i = 0; i < pages.getChildCount(); i++) {
			View b = pages.getChildAt(i).findViewById(R.id.btn_start);
			if (b.getVisibility() == View.VISIBLE)
				start = b;
		}
		start.performClick();

		assertEquals(GlobalData.APP_VERSION, UserSPManager.getVlaueByKey(UserSPManager.ISFIRSTOPEN));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}
}

package com.drarilia.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarilia.AppTestCase;
import com.drarilia.R;
import com.drarilia.ShadowLocalActivityManager;
import com.drarilia.common.Messages;
import com.drarilia.model.UserModel;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.login.LoginActivity;
import com.drarilia.ui.my.UserEditActivity;
import com.drarilia.ui.notice.NoticeListActivity;
import com.drarilia.ui.postcard.PostcardFindPhotosActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.yj.chat.ui.MsgMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupWindow;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;

@Config(shadows = ShadowLocalActivityManager.class)
public class MainActivityTest extends AppTestCase {

	private MainActivity main;
	private UserModel user;

	private void openMain() {
		user = newUser("旅人");
		loginAs(user);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
	}

	private CommonContentActivity content() {
		return (CommonContentActivity) main.getLocalActivityManager().getActivity("content");
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		return (T) main.findViewById(id);
	}

	private String title() {
		return ((TextView) view(R.id.common_content_title_lable)).getText().toString();
	}

	private int checkedTab() {
		int[] tabs = { R.id.common_personal_radio_switch0, R.id.common_personal_radio_switch1,
				R.id.common_personal_radio_switch2 };
		int found = -1;
		for (int i = 0; i < 3; i++)
			if (((CheckedTextView) view(tabs[i])).isChecked()) {
				assertEquals(-1, found);
				found = i;
			}
		return found;
	}

	private void clickIn(int id) {
		view(id).performClick();
		settle();
	}

	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private String nextStarted() {
		Intent i = shadowOf(main).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	private void dismissGuide() {
		PopupWindow pop = ShadowPopupWindow.getLatestPopupWindow();
		if (pop != null && pop.isShowing())
			pop.dismiss();
	}

	@Test
	public void hostsContentWithThreePagesAndTabBarFollowsPages() {
		openMain();
		FrameLayout container = view(R.id.common_main);
		assertSame(content().getWindow().getDecorView(), container.getChildAt(0));
		ViewPager pager = view(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, checkedTab());
		assertEquals("求助", title());
		dismissGuide();

		pager.setCurrentItem(2);
		settle();
		assertEquals(2, checkedTab());
		assertEquals("我的", title());
		assertTrue(((CheckedTextView) view(R.id.common_main_menu_personal)).isChecked());

		clickIn(R.id.common_main_menu_postcard);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, checkedTab());
		assertEquals("明信片", title());
	}

	@Test
	public void titleButtonTogglesSideMenuWhoseRowsSwitchPagesAndOpenScreens() {
		openMain();
		dismissGuide();
		SlidingMenu menu = view(R.id.slidingmenulayout);
		clickIn(R.id.common_content_icon);
		assertTrue(menu.isMenuShowing());
		clickIn(R.id.common_content_icon);
		assertFalse(menu.isMenuShowing());

		clickIn(R.id.common_content_icon);
		clickIn(R.id.common_main_menu_personal);
		assertFalse(menu.isMenuShowing());
		assertEquals(2, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
		assertEquals(2, checkedTab());

		clickIn(R.id.common_main_menu_message);
		assertEquals(MsgMainActivity.class.getName(), nextStarted());
		clickIn(R.id.common_main_menu_notify);
		assertEquals(NoticeListActivity.class.getName(), nextStarted());
	}

	@Test
	public void exitAfterConfirmationLogsOutToLoginChooser() {
		openMain();
		dismissGuide();
		JPushInterface.setAlias(main, user.getU_id(), null);
		clickIn(R.id.common_content_icon);

		clickIn(R.id.common_main_menu_exit);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(user.getU_id(), UserSPManager.getVlaueByKey(UserSPManager.UID));
		assertNull(nextStarted());

		clickIn(R.id.common_main_menu_exit);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("", UserSPManager.getVlaueByKey(UserSPManager.UID));
		assertEquals("", JPushInterface.currentAlias());
		assertTrue(content().isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted());
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() {
		openMain();
		back();
		assertEquals(Messages.EXIT_ON_BACK, ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back();
		assertTrue(main.isFinishing());
	}

	@Test
	public void plusOpensPagesOwnScreen() {
		openMain();
		dismissGuide();
		ViewPager pager = view(R.id.viewpager);
		pager.setCurrentItem(0);
		dismissGuide();
		clickIn(R.id.common_content_add_fl);
		assertEquals(PostcardFindPhotosActivity.class.getName(), nextStarted());

		pager.setCurrentItem(2);
		clickIn(R.id.common_content_add_fl);
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(UserEditActivity.class.getName(), edit.getComponent().getClassName());

		pager.setCurrentItem(1);
		clickIn(R.id.common_content_add_fl);
		PopupWindow pop = ShadowPopupWindow.getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertNotNull(pop.getContentView().findViewById(R.id.helpmsg));
		assertEquals(View.VISIBLE, view(R.id.back_view).getVisibility());
	}
}

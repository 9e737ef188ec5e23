/*
 * Tests the main screen as an ActivityGroup whose embedded activities run through
 * ShadowLocalActivityManager: the "content" activity with its three-page pager, tab bar and title,
 * the side menu and its rows, exit and double-back, the page-dependent "+" button, guides shown
 * once per version, the notice badge, and the card detail and spread screens that replace the
 * content and come back. openMain gives each test a logged-in user with guides reset, and
 * closeMain drives the screen down after each test.
 */
package com.drarilia.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.drarilia.ui.postcard.PostcardMessageActivity;
import com.drarilia.ui.postcard.PostcardSpreadActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.yj.chat.ui.MsgMainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;

/**
 * Without this shadow the embedded "content", "list" and "message" activities would not run under
 * Robolectric.
 */
@Config(shadows = ShadowLocalActivityManager.class)
public class MainActivityTest extends AppTestCase {

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private UserModel user;

	/**
	 * Guide flags are cleared so guides show again, and the looper is settled so the content's
	 * pages are ready.
	 */
	private void openMain() {
		user = newUser("旅人");
		loginAs(user);
		UserSPManager.ClearGuide();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		settle();
	}

	/** The pages and the side menu are kept in statics: the screen is closed as the device closes it. */
	@After
	public void closeMain() {
		// Null when a test failed before openMain.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	/**
	 * The embedded activity the group started under the id "content"; it is re-created after
	 * detail screens, so it is looked up on each call.
	 */
	private CommonContentActivity content() {
		return (CommonContentActivity) main.getLocalActivityManager().getActivity("content");
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		return (T) content().findViewById(id);
	}

	private String title() {
		return ((TextView) view(R.id.common_content_title_lable)).getText().toString();
	}

	/**
	 * Index of the one checked tab, -1 if none; a second checked tab fails the assertion inside
	 * the loop.
	 */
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

	/**
	 * Each click is followed by settle so handlers and loaded data it triggers have run before the
	 * next assertion.
	 */
	private void clickIn(int id) {
		view(id).performClick();
		settle();
	}

	/**
	 * A full down and up pair sent through the group, as a key press reaches it.
	 */
	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Each call takes one started intent from the queue, so consecutive calls see consecutive
	 * starts.
	 */
	private String nextStarted() {
		Intent i = shadowOf(main).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	private void dismissGuide() {
		content().guidePop.dismiss();
	}

	/**
	 * The pager opens on page 1, the help page, with its tab and title matching.
	 */
	@Test
	public void hostsContentWithThreePagesAndTabBarFollowsPages() {
		openMain();
		FrameLayout container = (FrameLayout) main.findViewById(R.id.common_main);
		// The content's decor view is the first child of the group's container.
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

		// A menu row switches the pager, and the tab bar and title follow it.
		clickIn(R.id.common_main_menu_postcard);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, checkedTab());
		assertEquals("明信片", title());
	}

	/**
	 * The title button opens and closes the side menu; page rows close it and switch pages, while
	 * message and notice rows start their own screens.
	 */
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

	/**
	 * Cancel keeps the saved user and starts nothing; confirm clears the saved uid and the push
	 * alias, finishes the content and opens login.
	 */
	@Test
	public void exitAfterConfirmationLogsOutToLoginChooser() {
		openMain();
		dismissGuide();
		// An alias is set first so that its clearing on exit can be seen.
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

	/**
	 * A first back only warns with a toast; a second one right after finishes the screen.
	 */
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
	public void backAfterThreeSecondsOnlyWarnsAgain() throws InterruptedException {
		openMain();
		back();
		ShadowToast.reset();
		// Real time passes here, past the three-second window, so the second back only warns
		// again.
		Thread.sleep(3100);
		back();
		assertEquals(Messages.EXIT_ON_BACK, ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	/**
	 * The "+" button acts by page: page 0 starts photo finding, page 2 starts profile editing,
	 * page 1 shows the help popup with the dimming view behind it.
	 */
	@Test
	public void plusOpensPagesOwnScreen() {
		openMain();
		dismissGuide();
		ViewPager pager = view(R.id.viewpager);
		pager.setCurrentItem(0);
		// Switching to page 0 shows the postcard guide, so it is dismissed as well.
		dismissGuide();
		clickIn(R.id.common_content_add_fl);
		assertEquals(PostcardFindPhotosActivity.class.getName(), nextStarted());

		pager.setCurrentItem(2);
		clickIn(R.id.common_content_add_fl);
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(UserEditActivity.class.getName(), edit.getComponent().getClassName());

		pager.setCurrentItem(1);
		clickIn(R.id.common_content_add_fl);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertNotNull(pop.getContentView().findViewById(R.id.helpmsg));
		assertEquals(View.VISIBLE, view(R.id.back_view).getVisibility());
	}

	private PopupWindow guide() {
		return content().guidePop;
	}

	/**
	 * The resource a guide image was created from, read through its drawable's shadow.
	 */
	private int background(int id) {
		return shadowOf(guide().getContentView().findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Each guide shows only until it is dismissed: asking again, or returning to its page, shows
	 * nothing.
	 */
	@Test
	public void guidesShowOncePerVersion() {
		openMain();
		// the help page's list loaded: its fragment asks for the help guide
		waitFor(() -> guide().isShowing());
		assertEquals(R.drawable.personal_guide, background(R.id.content_guide2));
		guide().getContentView().findViewById(R.id.content_guide2).performClick();
		assertEquals(R.drawable.help_guide, background(R.id.content_guide));
		guide().getContentView().findViewById(R.id.content_guide).performClick();
		assertFalse(guide().isShowing());
		// The help guide was already shown, so asking for it again leaves it hidden.
		CommonContentActivity.handler.sendEmptyMessage(CommonContentActivity.SHOW_HELP_GUIDE);
		settle();
		assertFalse(guide().isShowing());

		ViewPager pager = view(R.id.viewpager);
		pager.setCurrentItem(0);
		assertTrue(guide().isShowing());
		assertEquals(R.drawable.postcard_guide, background(R.id.content_guide));
		guide().dismiss();
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		assertFalse(guide().isShowing());

		CommonContentActivity.handler.sendEmptyMessage(CommonContentActivity.SHOW_POSTCARD_SHARED_GUIDE);
		settle();
		assertTrue(guide().isShowing());
		assertEquals(R.drawable.postcard_shared_guide, background(R.id.content_guide));
		guide().dismiss();
		CommonContentActivity.handler.sendEmptyMessage(CommonContentActivity.SHOW_POSTCARD_SHARED_GUIDE);
		settle();
		assertFalse(guide().isShowing());
	}

	/**
	 * Adds n comments from one user to one card, each a notice for the card's owner.
	 */
	private void comments(UserModel from, String pId, int n) {
		for (int i = 0; i < n; i++)
			api("/api/postcard_comment/add_postcard_comment", "u_id", from.getU_id(), "p_id", pId, "pc_message",
					"好看" + i);
	}

	/**
	 * Uploads one card and returns its p_id from the first entry of the answer.
	 */
	private String card(UserModel owner) {
		return api("/api/postcard/add_postcard", "u_id", owner.getU_id(), "imageinfostr", "main_a.jpg,1700000000,,|")
				.getAsJsonArray("data").get(0).getAsJsonObject().get("p_id").getAsString();
	}

	/**
	 * The badge shows the count from the server when the menu opens: 3 as a number, 100 as "...",
	 * and it is hidden after the notices are cleared.
	 */
	@Test
	public void openingSideMenuFetchesUnreadNoticeCount() {
		openMain();
		dismissGuide();
		UserModel other = newUser("评论者");
		String pId = card(user);
		comments(other, pId, 3);
		TextView badge = view(R.id.common_main_menu_notify_num);
		clickIn(R.id.common_content_icon);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("3", badge.getText().toString());

		comments(other, pId, 97);
		// Closing and reopening the menu makes it fetch the count again.
		clickIn(R.id.common_content_icon);
		clickIn(R.id.common_content_icon);
		waitFor(() -> badge.getText().toString().equals("..."));

		api("/api/notice/clearNotice", "u_id", user.getU_id());
		clickIn(R.id.common_content_icon);
		clickIn(R.id.common_content_icon);
		waitFor(() -> badge.getVisibility() != View.VISIBLE);
	}

	/**
	 * Main-looper time for the swap animation to finish, then settle for what it triggers.
	 */
	private void animate() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		settle();
	}

	@Test
	public void cardDetailAndSpreadSwapContentAndBack() {
		openMain();
		dismissGuide();
		String pId = card(newUser("寄件人"));
		FrameLayout container = (FrameLayout) main.findViewById(R.id.common_main);
		CommonContentActivity first = content();

		// The card detail replaces the content in the container under the id "message" and gets
		// the card id as p_id.
		first.scale(pId, new int[] { 100, 200 }, 2f);
		animate();
		Activity message = main.getLocalActivityManager().getActivity("message");
		assertTrue(message instanceof PostcardMessageActivity);
		assertEquals(pId, message.getIntent().getStringExtra("p_id"));
		assertSame(message.getWindow().getDecorView(), container.getChildAt(0));
		back();
		animate();
		// Back destroys the detail and builds a new content activity, which is why first is no
		// longer current.
		assertNull(main.getLocalActivityManager().getActivity("message"));
		assertSame(content().getWindow().getDecorView(), container.getChildAt(0));
		assertTrue(content() != first);

		// The spread screen comes under the id "list", with the same card id and the same way
		// back.
		content().rotate3D(pId);
		animate();
		Activity spread = main.getLocalActivityManager().getActivity("list");
		assertTrue(spread instanceof PostcardSpreadActivity);
		assertEquals(pId, spread.getIntent().getStringExtra("p_id"));
		assertSame(spread.getWindow().getDecorView(), container.getChildAt(0));
		back();
		animate();
		assertNull(main.getLocalActivityManager().getActivity("list"));
		assertSame(content().getWindow().getDecorView(), container.getChildAt(0));
	}

	@Test
	public void contentRecreatedAfterCardDetailStillPublishesHelpAndShowsItsPage() {
		openMain();
		dismissGuide();
		content().scale(card(newUser("寄件人")), new int[] { 100, 200 }, 2f);
		animate();
		back();
		animate();
		// re-created without "from": it opens on the postcard page, and the tab bar says so
		ViewPager pager = view(R.id.viewpager);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, checkedTab());
		assertEquals("明信片", title());

		// The re-created content still shows the help popup from "+" on page 1.
		pager.setCurrentItem(1);
		dismissGuide();
		clickIn(R.id.common_content_add_fl);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertNotNull(pop.getContentView().findViewById(R.id.helpmsg));
	}
}

/*
 * Robolectric tests for the profile page that MainActivity shows as page 2 of its view pager. They
 * create users and data through api, log in, and clear PersonalFragment's static instance so a
 * fresh page is made. They then read texts from its view and check which screen each row opens.
 * controller holds the open main screen, so closeMain can take it through pause, stop and destroy
 * after each test. A test that closes the screen itself sets controller to null.
 */
package com.drarilia.ui.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarilia.AppTestCase;
import com.drarilia.HeldCalls;
import com.drarilia.R;
import com.drarilia.model.UserModel;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.common.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class PersonalFragmentTest extends AppTestCase {

	private ActivityController<MainActivity> controller;

	/** The pages are kept in statics: the main screen is closed as the device closes it. */
	@After
	public void closeMain() {
		// Null when the test closed the screen itself, so it is not destroyed twice.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Walks depth-first, so texts come out in layout order; only TextView leaves are added, and
	 * other non-group views are skipped.
	 */
	private static void texts(View v, List<String> into) {
		if (v instanceof TextView)
			into.add(((TextView) v).getText().toString());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), into);
	}

	/** Taps the view and returns "Screen key=value ..." of the screen it opened. */
	private static String opens(View page, int id) {
		page.findViewById(id).performClick();
		// Read from the application's shadow, so a start from any activity is caught; each call
		// takes the next started intent, so the result belongs to this tap.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String name = i.getComponent().getClassName();
		StringBuilder s = new StringBuilder(name.substring(name.lastIndexOf('.') + 1));
		if (i.getExtras() != null)
			for (String k : new TreeSet<>(i.getExtras().keySet()))
				s.append(' ').append(k).append('=').append(i.getExtras().get(k));
		return s.toString();
	}

	@Test
	public void showsTheLoginUsersProfileAndTagsAndEachRowOpensItsScreen() {
		UserModel me = newUser("阿游"), fan = newUser("粉丝");
		// Midnight 30 years and 30 days back, in epoch seconds; the extra 30 days keeps the
		// computed age at 30 whatever today's date is.
		long born = LocalDate.now().minusYears(30).minusDays(30).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		// The page turns these sex, kinds and dream values into the texts and the two tags checked
		// below.
		api("/api/user/update_user_info", "u_id", me.getU_id(), "u_sex", "2", "u_kinds", "1,3", "u_dream", "看极光",
				"u_birthday", born + "");
		// Only the fan follows me, so the page should show 0 followed and 1 follower.
		api("/api/user_attention/operate_attention", "u_id", fan.getU_id(), "ua_u_id", me.getU_id(), "attentionflg", "1");
		loginAs(me);
		UserSPManager.ClearGuide();
		// a test before this one may have left the page singleton in a screen it did not close
		ReflectionHelpers.setStaticField(PersonalFragment.class, "instance", null);

		// page 2 of the main screen
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		BaseActivity content = (BaseActivity) controller.get().getLocalActivityManager().getActivity("content");
		((ViewPager) content.findViewById(R.id.viewpager)).setCurrentItem(2);
		settle();
		View page = PersonalFragment.getInstance().getView();
		assertEquals("阿游", text(page, R.id.nickname));
		assertEquals("我的关注 我的粉丝 我的明信片 参与帮忙", text(page, R.id.myattentiontext) + " "
				+ text(page, R.id.attention_me) + " " + text(page, R.id.mycard) + " " + text(page, R.id.myhelp));
		// The age comes from a later server answer, so it is waited for.
		waitFor(() -> text(page, R.id.age).equals("30 岁"));
		assertEquals("女 未知 0 1 看极光", text(page, R.id.sex) + " " + text(page, R.id.location) + " "
				+ text(page, R.id.myattention) + " " + text(page, R.id.attentionme) + " " + text(page, R.id.newwishs));
		List<String> tags = new ArrayList<>();
		waitFor(() -> {
			// Cleared each round so a partly filled tag row is not counted twice.
			tags.clear();
			texts(page.findViewById(R.id.guider_single_singletitle), tags);
			return !tags.isEmpty();
		});
		assertEquals("[摄影, 徒步]", tags.toString());

		String uid = me.getU_id();
		assertEquals("MyAttentionActivity attention_type=1 look_u_id=" + uid, opens(page, R.id.myattention_right));
		assertEquals("MyAttentionActivity attention_type=2 look_u_id=" + uid, opens(page, R.id.myattention_left));
		assertEquals("MyTrendActivity u_id=" + uid, opens(page, R.id.userindex1));
		assertEquals("MyWishActivity u_id=" + uid, opens(page, R.id.userindex2));
		assertEquals("MyAccountActivity", opens(page, R.id.userindex3));
		assertEquals("MyPostCardActivity u_id=" + uid, opens(page, R.id.userindex4));
		assertEquals("MyHelpActivity u_id=" + uid, opens(page, R.id.userindex5));
		assertEquals("SettingActivity", opens(page, R.id.userindex6));
	}

	@Test
	public void aProfileAnsweredAfterTheMainScreenClosedIsOnlyKept() {
		loginAs(newUser("晚到"));
		UserSPManager.ClearGuide();
		ReflectionHelpers.setStaticField(PersonalFragment.class, "instance", null);
		// Taken before the screen opens, so the test holds the same instance that receives the
		// late answer.
		PersonalFragment page = PersonalFragment.getInstance();
		// the main screen is left before its calls are answered; then the profile comes
		try (HeldCalls calls = new HeldCalls()) {
			controller = Robolectric.buildActivity(MainActivity.class).setup();
			controller.pause().stop().destroy();
			// Null so closeMain does not take the destroyed screen through its lifecycle again.
			controller = null;
			calls.send("/api/user/view_by_uid");
			settle();
		}
		// The late profile is still stored in the page even though its screen is gone.
		assertEquals("晚到", page.getUserifno().getU_name());
	}
}

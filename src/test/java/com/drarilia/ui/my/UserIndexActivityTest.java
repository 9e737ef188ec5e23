/*
 * Drives the profile screen against the test server. Each test creates users and data through api
 * calls, logs one user in and starts the screen with the viewed user's u_id extra. It then checks
 * the fields shown, which screens the rows start, and what the server holds after follow taps. The
 * helpers read state back from the live views. click takes the next intent from the shadow's queue
 * of started activities, so each call consumes one intent. The page content arrives
 * asynchronously, so checks come after a wait on the nickname or another field.
 */
package com.drarilia.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarilia.AppTestCase;
import com.drarilia.HeldCalls;
import com.drarilia.R;
import com.drarilia.common.CommonAndroid;
import com.drarilia.model.UserModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yj.chat.ui.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

public class UserIndexActivityTest extends AppTestCase {

	/**
	 * Returns only after the nickname view shows the user's u_name, the sign that the profile
	 * request has come back; checks made earlier would race that request.
	 */
	private static UserIndexActivity open(UserModel user) {
		UserIndexActivity a = Robolectric.buildActivity(UserIndexActivity.class,
				new Intent().putExtra("u_id", user.getU_id())).setup().get();
		waitFor(() -> user.getU_name().equals(text(a, R.id.nickname)));
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the tag texts shown, row by row */
	private static List<String> tags(Activity a) {
		List<String> names = new ArrayList<String>();
		// The tag cloud is a group of rows, each row a group of TextViews, so the two loops
		// flatten it into one list in row order; a child that is not a TextView would throw a
		// ClassCastException.
		ViewGroup cloud = (ViewGroup) a.findViewById(R.id.guider_single_singletitle);
		for (int r = 0; r < cloud.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) cloud.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++)
				names.add(((TextView) row.getChildAt(i)).getText().toString());
		}
		return names;
	}

	/** clicks the view and returns the screen it started */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Null when the click started nothing, which the early-click check below relies on.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void anotherUsersPageShowsProfileTagsAndOpensChat() {
		UserModel ta = newUser("旅人");
		// The catalogue is read from the server so the test picks existing ut_id values; entries 1
		// and 2 are used, and the page is expected to show exactly those two tags, tag1 first.
		JsonArray catalogue = api("/api/user/get_users_taglibs", "u_id", ta.getU_id()).getAsJsonArray("data");
		JsonObject tag1 = catalogue.get(1).getAsJsonObject(), tag2 = catalogue.get(2).getAsJsonObject();
		api("/api/user/update_user_info", "u_id", ta.getU_id(), "u_name", "旅人", "u_sex", "2", "u_birthday",
				CommonAndroid.getStringToDate("1990/01/02"), "u_dream", "看极光", "u_avatar_path", "",
				"u_kinds", tag1.get("ut_id").getAsString() + "," + tag2.get("ut_id").getAsString());
		// Logging in as a second user makes the page someone else's, which selects the visitor
		// rows and texts checked below.
		loginAs(newUser("看客"));

		// before the profile has come, the message row does nothing
		try (HeldCalls calls = new HeldCalls()) {
			UserIndexActivity early = Robolectric.buildActivity(UserIndexActivity.class,
					new Intent().putExtra("u_id", ta.getU_id())).setup().get();
			assertNull(click(early, R.id.userindex1));
		}
		UserIndexActivity a = open(ta);
		waitFor(() -> tags(a).size() == 2);
		assertEquals("Ta的主页", text(a, R.id.title));
		assertEquals("女", text(a, R.id.sex));
		// The expected age is the whole years between the birthday and today, so it is one less on
		// days before the birthday in the current year; computing it here keeps the assertion true
		// whatever day the test runs.
		assertEquals(Period.between(LocalDate.of(1990, 1, 2), LocalDate.now()).getYears() + " 岁", text(a, R.id.age));
		assertEquals("未知", text(a, R.id.location));
		assertEquals("看极光", text(a, R.id.newwishs));
		// No one follows this user yet, so the follower count is 0 and the button offers to
		// follow.
		assertEquals("0", text(a, R.id.attentionme));
		assertEquals("关注Ta", text(a, R.id.attention_txt));
		assertEquals(View.GONE, a.findViewById(R.id.is_guide).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btn_next).getVisibility());
		assertEquals(tag1.get("ut_name").getAsString(), tags(a).get(0));

		Intent chat = click(a, R.id.userindex1);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is addressed by u_access_id, not u_id, so the expected value is fetched from
		// the server rather than taken from the UserModel.
		String accessId = api("/api/user/view_by_uid", "u_id", ta.getU_id()).getAsJsonObject("data")
				.get("u_access_id").getAsString();
		assertEquals(accessId, chat.getStringExtra("chat_to_user_id"));
		assertEquals("旅人", chat.getStringExtra("chat_to_user_name"));
		Intent wishes = click(a, R.id.userindex6);
		assertEquals(MyWishActivity.class.getName(), wishes.getComponent().getClassName());
		assertEquals(ta.getU_id(), wishes.getStringExtra("u_id"));
		Intent cards = click(a, R.id.userindex4);
		assertEquals(MyPostCardActivity.class.getName(), cards.getComponent().getClassName());
		assertEquals(ta.getU_id(), cards.getStringExtra("u_id"));
		// attention_type 4 with look_u_id opens the viewed user's followers; the following list on
		// one's own page, in the next test, uses 1.
		Intent fans = click(a, R.id.myattention_left);
		assertEquals(4, fans.getIntExtra("attention_type", 0));
		assertEquals(ta.getU_id(), fans.getStringExtra("look_u_id"));
	}

	@Test
	public void ownPageRowsOpenTheirScreensAndEditReloads() {
		// On one's own page the same row ids lead to other screens than on a visitor's page:
		// userindex1 opens trends instead of chat, and userindex6 opens settings instead of
		// wishes.
		UserModel me = newUser("自己");
		loginAs(me);
		UserIndexActivity a = open(me);
		assertEquals("我的主页", text(a, R.id.title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_next).getVisibility());

		Intent trend = click(a, R.id.userindex1);
		assertEquals(MyTrendActivity.class.getName(), trend.getComponent().getClassName());
		assertEquals(me.getU_id(), trend.getStringExtra("u_id"));
		Intent wish = click(a, R.id.userindex2);
		assertEquals(MyWishActivity.class.getName(), wish.getComponent().getClassName());
		assertEquals(me.getU_id(), wish.getStringExtra("u_id"));
		assertEquals(MyAccountActivity.class.getName(), click(a, R.id.userindex3).getComponent().getClassName());
		Intent help = click(a, R.id.userindex5);
		assertEquals(MyHelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(me.getU_id(), help.getStringExtra("u_id"));
		assertEquals(SettingActivity.class.getName(), click(a, R.id.userindex6).getComponent().getClassName());
		Intent following = click(a, R.id.myattention_right);
		assertEquals(MyAttentionActivity.class.getName(), following.getComponent().getClassName());
		assertEquals(1, following.getIntExtra("attention_type", 0));
		assertEquals(me.getU_id(), following.getStringExtra("look_u_id"));

		a.findViewById(R.id.btn_next).performClick();
		// The edit screen is started for a result, so the page learns of edits only through that
		// result.
		ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(UserEditActivity.class.getName(), edit.intent.getComponent().getClassName());
		// The profile is changed on the server before RESULT_OK is delivered, so the new nickname
		// can only appear if the page reloads from the server.
		api("/api/user/update_user_info", "u_id", me.getU_id(), "u_name", "新名字", "u_sex", "1", "u_birthday", "",
				"u_dream", "", "u_kinds", "", "u_avatar_path", "");
		shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, null);
		waitFor(() -> "新名字".equals(text(a, R.id.nickname)));
	}

	@Test
	public void followAndUnfollowFollowTheServer() {
		UserModel ta = newUser("被关注");
		loginAs(newUser("粉丝"));
		UserIndexActivity a = open(ta);
		// On a visitor's page userindex2 is the follow toggle; the first tap follows and shows the
		// followed badge.
		a.findViewById(R.id.userindex2).performClick();
		waitFor(() -> "已关注".equals(text(a, R.id.attention_txt)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.is_attention).getVisibility());

		// A fresh screen reads the follow state and the follower count from the server, so these
		// checks prove the follow was stored, not only shown.
		UserIndexActivity again = open(ta);
		assertEquals("已关注", text(again, R.id.attention_txt));
		assertEquals("1", text(again, R.id.attentionme));
		again.findViewById(R.id.userindex2).performClick();
		waitFor(() -> "关注Ta".equals(text(again, R.id.attention_txt)));
		// Reopening after the unfollow shows the follower count back at 0.
		assertEquals("0", text(open(ta), R.id.attentionme));
	}
}

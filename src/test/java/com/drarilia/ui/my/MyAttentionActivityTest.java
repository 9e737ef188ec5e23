/*
 * Exercises the follow-list screen, which is opened for a user id and a list type against the test
 * server: 1 shows whom that user follows, 4 shows who follows them. Follows are created through
 * the API before login, and rows are read with the ListsTestCase helpers. Each button tap is
 * checked twice: on the row at once, and on the server by polling how many users the login user
 * follows.
 */
package com.drarilia.ui.my;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.drarilia.R;
import com.drarilia.model.UserModel;
import com.drarilia.util.CustomListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyAttentionActivityTest extends ListsTestCase {

	private static void follow(UserModel from, UserModel to, String flg) {
		api("/api/user_attention/operate_attention", "u_id", from.getU_id(), "ua_u_id", to.getU_id(),
				"attentionflg", flg);
	}

	/**
	 * Counts only the first page of up to 10 follows, which is enough for the few users these
	 * tests create.
	 */
	private static int following(UserModel who) {
		return api("/api/user_attention/list_my_attention", "u_id", who.getU_id(), "page", "1", "perpage", "10")
				.getAsJsonArray("data").size();
	}

	private MyAttentionActivity open(UserModel look, int type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyAttentionActivity.class);
		i.putExtra("look_u_id", look.getU_id());
		i.putExtra("attention_type", type);
		return Robolectric.buildActivity(MyAttentionActivity.class, i).setup().get();
	}

	/** Which of the row's two buttons shows: "关注" or "取消关注". */
	private static String button(View row) {
		View follow = row.findViewById(R.id.attention_btn), cancel = row.findViewById(R.id.cancel_attention);
		// The two buttons must exclude each other: a row showing both or neither fails here before
		// its text is read.
		assertEquals(follow.getVisibility() == View.VISIBLE, cancel.getVisibility() != View.VISIBLE);
		return follow.getVisibility() == View.VISIBLE ? text(row, R.id.attention_btn) : text(row, R.id.cancel_attention);
	}

	@Test
	public void myFollowsListUnfollowsAndOpensTheUserPage() {
		UserModel me = newUser("我");
		UserModel b = newUser("小白"), c = newUser("小陈");
		follow(me, b, "1");
		follow(me, c, "1");
		loginAs(me);

		MyAttentionActivity a = open(me, 1);
		CustomListView list = a.findViewById(R.id.myattention_list);
		waitFor(() -> rowsOf(list).getCount() == 2);
		assertEquals("我关注的", a.title.getText().toString());
		// Rows run newest first, so 小陈, followed last, is row 0.
		assertEquals("小陈", text(row(list, 0), R.id.name));
		assertEquals("取消关注", button(row(list, 1)));

		row(list, 1).findViewById(R.id.cancel_attention).performClick();
		// The button flips at once, before the server replies; the server side is checked next by
		// polling until the follow count drops from 2 to 1.
		assertEquals("关注", button(row(list, 1)));
		waitFor(() -> following(me) == 1);

		tapRow(list, 0);
		// Tapping a row opens that user's page, with their id as the u_id extra.
		assertEquals("UserIndexActivity " + c.getU_id(), started(a, "u_id"));
	}

	@Test
	public void buttonsFollowTheServerForTheLoginUserOnAnotherUsersFollowers() {
		UserModel me = newUser("我"), b = newUser("阿北");
		UserModel c = newUser("阿晨"), d = newUser("阿东");
		follow(c, b, "1");
		follow(d, b, "1");
		follow(me, b, "1");
		follow(me, c, "1");
		loginAs(me);

		MyAttentionActivity a = open(b, 4);
		CustomListView list = a.findViewById(R.id.myattention_list);
		waitFor(() -> rowsOf(list).getCount() == 3);
		assertEquals("关注Ta的", a.title.getText().toString());
		// newest first: me, 阿东 (not followed by me), 阿晨 (followed by me)
		assertEquals("我 关注", text(row(list, 0), R.id.name) + " " + button(row(list, 0)));
		assertEquals("阿东 关注", text(row(list, 1), R.id.name) + " " + button(row(list, 1)));
		assertEquals("阿晨 取消关注", text(row(list, 2), R.id.name) + " " + button(row(list, 2)));

		// following oneself does nothing; following 阿东 flips the button and reaches the server
		row(list, 0).findViewById(R.id.attention_btn).performClick();
		// The login user's own row stays on 关注 after the tap.
		assertEquals("关注", button(row(list, 0)));
		row(list, 1).findViewById(R.id.attention_btn).performClick();
		assertEquals("取消关注", button(row(list, 1)));
		// me already follows 阿北 and 阿晨, so following 阿东 brings the count to 3; a self-follow would
		// have made it 4.
		waitFor(() -> following(me) == 3);
	}
}

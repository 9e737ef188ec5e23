/*
 * Checks the help-requests screen for the logged-in user and for another user. publish tops up the
 * user's cash and returns the new request id, and add_rob_help records a user grabbing someone
 * else's request. On one's own page a tab bar switches between one's own requests and the ones one
 * grabbed. Another user's page hides the tabs and lists only that user's requests.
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

public class MyHelpActivityTest extends ListsTestCase {

	private static String publish(UserModel user, String text, String money) {
		// Adds 100 cash before publishing, which covers the 5 to 30 rewards offered in these
		// tests.
		server.addCash(user.getU_id(), 100);
		return api("/api/help/publish_help", "u_id", user.getU_id(), "uh_city", "110100", "uh_description", text,
				"uh_money", money).getAsJsonObject("data").get("uh_id").getAsString();
	}

	private MyHelpActivity open(UserModel whose) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyHelpActivity.class);
		i.putExtra("u_id", whose.getU_id());
		return Robolectric.buildActivity(MyHelpActivity.class, i).setup().get();
	}

	@Test
	public void ownPageListsMyRequestsAndGrabsARowOpensTheHelp() {
		UserModel me = newUser("小林");
		UserModel other = newUser("老周");
		publish(me, "帮我带本书", "20");
		String theirs = publish(other, "求当地向导", "30");
		api("/api/help/add_rob_help", "uh_id", theirs, "u_id", me.getU_id());
		loginAs(me);

		MyHelpActivity a = open(me);
		CustomListView list = a.findViewById(R.id.myhelp_list);
		waitFor(() -> rowsOf(list).getCount() == 1);
		assertEquals("求助", a.title.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.common_tag).getVisibility());
		assertEquals("我的抢单", text(a.findViewById(R.id.common_tag), R.id.left_txt));
		View mine = row(list, 0);
		assertEquals("小林 帮我带本书 奖励金额 20￥", text(mine, R.id.name) + " " + text(mine, R.id.helpmsg) + " "
				+ text(mine, R.id.help_price));

		a.findViewById(R.id.histrendlist).performClick();
		waitFor(() -> rowsOf(list).getCount() == 1 && "老周".equals(text(row(list, 0), R.id.name)));
		assertEquals("求当地向导", text(row(list, 0), R.id.helpmsg));
		tapRow(list, 0);
		// Tapping a grabbed request opens that help, with its id as the uh_id extra.
		assertEquals("HelpShowActivity " + theirs, started(a, "uh_id"));
	}

	@Test
	public void anotherUsersPageShowsOnlyTheirRequestsWithoutTabs() {
		UserModel me = newUser("看客");
		UserModel other = newUser("阿强");
		publish(other, "找人拼车去大理", "10");
		String grabbed = publish(me, "帮忙取快递", "5");
		api("/api/help/add_rob_help", "uh_id", grabbed, "u_id", other.getU_id());
		loginAs(me);

		MyHelpActivity a = open(other);
		CustomListView list = a.findViewById(R.id.myhelp_list);
		waitFor(() -> rowsOf(list).getCount() > 0);
		// settle after the first rows arrive, so any late rows would show in the count below; the
		// request the other user grabbed from me must not appear.
		settle();
		assertEquals("Ta的求助", a.title.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.common_tag).getVisibility());
		assertEquals(1, rowsOf(list).getCount());
		assertEquals("找人拼车去大理", text(row(list, 0), R.id.helpmsg));
	}
}

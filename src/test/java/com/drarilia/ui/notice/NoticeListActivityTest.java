/*
 * Covers the notice list. Notices are made on the server by comments on a user's help request, a
 * comment on their postcard and a prize sent to them. The list screen is then opened for the
 * logged-in owner, and its rows, paging, routing, clearing and read marking are checked against
 * the unread count from getNews. The list has one header row ahead of the notices, so row and tap
 * shift positions by one, while rows counts only the wrapped adapter. open waits for the progress
 * view to go before any check.
 */
package com.drarilia.ui.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drarilia.AppTestCase;
import com.drarilia.R;
import com.drarilia.model.NoticeModel;
import com.drarilia.model.UserModel;
import com.drarilia.ui.help.HelpShowActivity;
import com.drarilia.ui.my.MyAccountActivity;
import com.drarilia.ui.postcard.PostcardMessageActivity;
import com.google.gson.JsonObject;
import com.yj.chat.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class NoticeListActivityTest extends AppTestCase {

	private static String publishHelp(UserModel owner) {
		// The owner is given 100 in cash before publishing a request with uh_money 10; the new
		// request's uh_id is returned so comments can target it.
		server.addCash(owner.getU_id(), 100);
		JsonObject r = api("/api/help/publish_help", "uh_city", "110100", "u_id", owner.getU_id(), "uh_description",
				"求推荐住处", "uh_money", "10");
		return r.getAsJsonObject("data").get("uh_id").getAsString();
	}

	private static void comment(UserModel who, String uhId, String text) {
		api("/api/help_comment/add_help_comment", "u_id", who.getU_id(), "uh_id", uhId, "uhc_message", text,
				"uhc_re_u_id", "null", "uhc_re_uhc_id", "null");
	}

	private static int news(UserModel u) {
		return api("/api/notice/getNews", "u_id", u.getU_id()).getAsJsonObject("data").get("count").getAsInt();
	}

	private static NoticeListActivity open() {
		NoticeListActivity a = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.progressBar_ll).getVisibility() == View.GONE);
		return a;
	}

	private static XListView list(NoticeListActivity a) {
		return (XListView) a.findViewById(R.id.notice_lv);
	}

	private static int rows(NoticeListActivity a) {
		// The wrapped adapter's count leaves out the header and the load-more footer, so it equals
		// the number of notices.
		return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row the user sees for notice i (the list has one header row before the notices). */
	private static View row(NoticeListActivity a, int i) {
		// Builds a detached view from the adapter instead of reading an on-screen child, so it
		// works for rows outside the visible area; notice 0 is adapter position 1.
		return list(a).getAdapter().getView(i + 1, null, list(a));
	}

	private static void tap(NoticeListActivity a, int i) {
		// The position passed is the adapter position i + 1, matching row.
		list(a).performItemClick(row(a, i), i + 1, 0);
	}

	@Test
	public void listsPagesOfTwentyWithLoadMore() {
		UserModel owner = newUser("求助者"), guest = newUser("热心人");
		String uhId = publishHelp(owner);
		// 21 comments make 21 notices, one more than a first page of 20, so exactly one row comes
		// with load more.
		for (int i = 1; i <= 21; i++)
			comment(guest, uhId, "第" + i + "条");
		loginAs(owner);

		NoticeListActivity a = open();
		assertEquals(20, rows(a));
		View first = row(a, 0);
		// Rows are newest first: the 21st comment is row 0, and after loading more the first
		// comment is row 20.
		assertEquals("热心人评论了你的求助：第21条", ((TextView) first.findViewById(R.id.item_msg_body)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.item_time)).getText().toString()
				.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// A notice not yet opened shows its unread marker.
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_read_status).getVisibility());
		assertEquals("清空", ((TextView) a.findViewById(R.id.btn_next)).getText().toString());

		ListAdapter adapter = list(a).getAdapter();
		// The footer is the adapter's last position, after the header and the 20 notices.
		View footer = adapter.getView(adapter.getCount() - 1, null, list(a));
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(a) == 21);
		assertEquals("热心人评论了你的求助：第1条",
				((TextView) row(a, 20).findViewById(R.id.item_msg_body)).getText().toString());
		// Once every notice is loaded, the footer's load-more content is hidden.
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void openingMarksReadAndRoutesByType() {
		UserModel me = newUser("旅人"), guest = newUser("路人"), asker = newUser("问路人");
		String myHelp = publishHelp(me);
		comment(guest, myHelp, "我知道");
		JsonObject card = api("/api/postcard/add_postcard", "u_id", me.getU_id(), "imageinfostr",
				"n_a.jpg,1700000000,116.40,39.90|");
		String pId = card.getAsJsonArray("data").get(0).getAsJsonObject().get("p_id").getAsString();
		api("/api/postcard_comment/add_postcard_comment", "p_id", pId, "u_id", guest.getU_id(), "pc_message", "好看",
				"pc_re_u_id", "null", "pc_re_pc_id", "null");
		String askHelp = publishHelp(asker);
		// Taking part in another user's request and then being sent its prize makes the third
		// notice, so the three notices cover types 1, 2 and 3, which are routed below.
		api("/api/help/add_rob_help", "uh_id", askHelp, "u_id", me.getU_id());
		api("/api/help/send_prize", "u_id", asker.getU_id(), "uh_id", askHelp, "prizeinfo", me.getU_id() + ",1.0|");
		assertEquals(3, news(me));
		loginAs(me);

		NoticeListActivity a = open();
		assertEquals(3, rows(a));
		for (int i = 0; i < 3; i++) {
			// The order is read from the screen's own dataList and routing is checked by type, so
			// the test does not depend on which notice sorts first.
			NoticeModel nm = a.dataList.get(i);
			tap(a, i);
			Intent next = shadowOf(a).getNextStartedActivity();
			// getFlags must equal exactly this pair, so every notice opens its screen with
			// SINGLE_TOP and REORDER_TO_FRONT and no other flag.
			assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
			if ("1".equals(nm.getN_type())) {
				assertEquals(HelpShowActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(myHelp, next.getStringExtra("uh_id"));
			} else if ("2".equals(nm.getN_type())) {
				assertEquals(PostcardMessageActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(pId, next.getStringExtra("p_id"));
			} else {
				assertEquals("3", nm.getN_type());
				assertEquals(MyAccountActivity.class.getName(), next.getComponent().getClassName());
			}
			// The copy of i is needed because the lambda can only capture an effectively final
			// variable; the marker hides once the read call for that notice returns.
			final int n = i;
			waitFor(() -> row(a, n).findViewById(R.id.item_read_status).getVisibility() == View.GONE);
		}
		// The three opens together bring the server's unread count from 3 to 0.
		assertEquals(0, news(me));
	}

	@Test
	public void clearsAllOnlyAfterConfirming() {
		UserModel owner = newUser("清理者"), guest = newUser("留言人");
		comment(guest, publishHelp(owner), "你好");
		loginAs(owner);
		NoticeListActivity a = open();

		// btn_next is the clear button, but it only asks; cancelling must leave both the row and
		// the unread count untouched.
		a.findViewById(R.id.btn_next).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要清空所有通知？",
				((TextView) dialog.getWindow().findViewById(R.id.delete_des)).getText().toString());
		dialog.getWindow().findViewById(R.id.delete_cancel).performClick();
		settle();
		assertEquals(1, rows(a));
		assertEquals(1, news(owner));

		a.findViewById(R.id.btn_next).performClick();
		dialog.getWindow().findViewById(R.id.delete).performClick();
		// Confirming switches the screen to its empty view, hiding the list and the clear button.
		waitFor(() -> a.findViewById(R.id.nodata_ll).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list(a).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btn_next).getVisibility());

		// A new screen also shows the empty view, so the clearing was stored on the server.
		NoticeListActivity again = open();
		assertEquals(View.VISIBLE, again.findViewById(R.id.nodata_ll).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.btn_next).getVisibility());
	}

	@Test
	public void leavingMarksAllRead() {
		UserModel owner = newUser("离开者"), guest = newUser("评论者");
		String uhId = publishHelp(owner);
		comment(guest, uhId, "一");
		comment(guest, uhId, "二");
		assertEquals(2, news(owner));
		loginAs(owner);
		NoticeListActivity a = open();

		// The back button finishes the screen and marks every notice read on the server, yet the
		// notices stay: reopening still lists both.
		a.findViewById(R.id.btn_pre).performClick();
		assertTrue(a.isFinishing());
		waitFor(() -> news(owner) == 0);
		assertEquals(2, rows(open()));
	}

	@Test
	public void backLeavesBeforeTheReadAllReplyArrives() {
		UserModel owner = newUser("离开者"), guest = newUser("评论者");
		comment(guest, publishHelp(owner), "一");
		loginAs(owner);
		ActivityController<NoticeListActivity> c = Robolectric.buildActivity(NoticeListActivity.class).setup();
		waitFor(() -> rows(c.get()) == 1);

		// The screen is destroyed right after back, before the mark-all-read reply arrives; the
		// server still records the read, and settle lets the late reply be handled after the
		// destroy.
		c.get().onBackPressed();
		c.pause().stop().destroy();
		waitFor(() -> news(owner) == 0);
		settle();
	}
}

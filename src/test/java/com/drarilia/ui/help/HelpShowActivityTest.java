/*
 * Drives the help detail screen under Robolectric against the test server. Each test first seeds
 * users, a published help, bookings and comments through HelpTestCase's API helpers, then logs one
 * user in and opens the screen with show() before acting on its views. show() builds the activity
 * with the uh_id extra and returns only once the username header is filled, so assertions see
 * loaded data. The other helpers read view texts, find a comment row by its left message text, and
 * send a comment by filling the input and clicking send. The h1000dp qualifier gives a tall
 * screen, because a ListView only creates child views for rows that fit on it.
 */
package com.drarilia.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.Messages;
import com.drarilia.model.UserModel;
import com.drarilia.ui.my.UserIndexActivity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "h1000dp")
public class HelpShowActivityTest extends HelpTestCase {

	/**
	 * Returns after the first load has drawn the header and the repeat load started by onResume
	 * has settled, so callers don't act while that second request is pending.
	 */
	private HelpShowActivity show(String uhId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HelpShowActivity.class);
		i.putExtra("uh_id", uhId);
		// setup() runs the create, start, resume and visible steps, and this is what starts the
		// loading.
		final HelpShowActivity a = Robolectric.buildActivity(HelpShowActivity.class, i).setup().get();
		// Waiting on a non-empty username ties the helper to the reply arriving rather than to a
		// fixed delay; the null check keeps the lambda from throwing while the view is absent.
		waitShown(() -> a.findViewById(R.id.username) != null
				&& !((TextView) a.findViewById(R.id.username)).getText().toString().isEmpty());
		// onResume asks for the detail again
		settle();
		return a;
	}

	/**
	 * Casts to TextView, so it also reads EditText ids such as R.id.comment.
	 */
	private static String text(HelpShowActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView list(HelpShowActivity a) {
		return (ListView) a.findViewById(R.id.helplist);
	}

	/** The comment row (list child) showing this message, or null. */
	private static View commentRow(HelpShowActivity a, String message) {
		// Only rows currently laid out are scanned, because ListView children are the visible
		// rows; a comment scrolled off screen yields null even though the adapter holds it.
		ListView l = list(a);
		for (int i = 0; i < l.getChildCount(); i++) {
			// Rows with no R.id.msg_left view give null here and are skipped.
			TextView msg = (TextView) l.getChildAt(i).findViewById(R.id.msg_left);
			if (msg != null && msg.getText().toString().equals(message))
				return l.getChildAt(i);
		}
		return null;
	}

	/**
	 * Clicks send even for blank text, so the screen's own validation is what the tests observe.
	 */
	private static void send(HelpShowActivity a, String text) {
		((EditText) a.findViewById(R.id.comment)).setText(text);
		a.findViewById(R.id.sendcomment).performClick();
	}

	@Test
	public void detailShowsHeaderBookersAndPagesComments() {
		String[] area = areas().get(0);
		UserModel owner = newUser("求助者");
		UserModel helper = newUser("热心人");
		String uhId = publish(owner, area[0], "帮我找回丢失的相机", 20);
		book(helper, uhId);
		// Twelve comments is more than the first load shows: 14 rows at first, then 16 once the
		// last two are paged in.
		for (int i = 1; i <= 12; i++)
			comment(helper, uhId, "留言" + i);
		loginAs(owner);

		HelpShowActivity a = show(uhId);
		assertEquals("求助者", text(a, R.id.username));
		assertEquals(area[1], text(a, R.id.location));
		assertEquals("帮我找回丢失的相机", text(a, R.id.helpmsg));
		// Only the leading amount of the price text is checked.
		assertTrue(text(a, R.id.pricenum).startsWith("20"));
		assertEquals("热心人", text(a, R.id.rob_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.commentview).getVisibility());
		// header + top + bookers + 10 comments + footer
		assertEquals(14, list(a).getCount());

		((View) a.findViewById(R.id.rob_head).getParent()).performClick();
		// Clicking the booker's row (the parent of its avatar) must open that booker's profile,
		// carrying their u_id.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(UserIndexActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(helper.getU_id(), started.getStringExtra("u_id"));

		// scrolled to the last comment, the footer comes into view
		list(a).setSelection(list(a).getCount() - 2);
		// Selecting count - 2 reaches the last comment rather than the footer; that loads the
		// rest, 14 + 2 = 16 rows.
		waitShown(() -> list(a).getCount() == 16);

		// a comment sent shows the first page again, and paging on brings the second
		send(a, "再补充一句");
		// The input being cleared is the sign that the send went through.
		waitShown(() -> text(a, R.id.comment).isEmpty());
		// The selection is repeated inside the wait because sending reloads the first page; each
		// pass scrolls back to the end until the second page of 3 comments gives 14 + 3 = 17 rows.
		waitShown(() -> {
			list(a).setSelection(list(a).getCount() - 2);
			return list(a).getCount() == 17;
		});
	}

	@Test
	public void bookerCommentsAndRepliesEmptyCommentIsRefused() {
		UserModel owner = newUser("发布人");
		UserModel helper = newUser("帮手");
		String uhId = publish(owner, areas().get(0)[0], "求推荐当地美食", 10);
		book(helper, uhId);
		comment(owner, uhId, "谢谢大家");
		loginAs(helper);
		HelpShowActivity a = show(uhId);
		waitShown(() -> commentRow(a, "谢谢大家") != null);

		// Whitespace-only text must be refused in the same way as empty text.
		send(a, "  ");
		assertEquals(Messages.HELP_LIVE_MESSAGE, ShadowToast.getTextOfLatestToast());
		settle();
		// With one comment the list has 5 rows: header, top, bookers, that comment and the footer;
		// settle() runs first so that a stray send would have added a row.
		assertEquals(5, list(a).getCount());

		// a comment that cannot go out (no network) leaves the button for another try
		offline(() -> send(a, "断网时的留言"));
		// Waits on clickability, since the button must become usable again after the failed send.
		waitShown(() -> a.findViewById(R.id.sendcomment).isClickable());

		send(a, "老街那家面馆不错");
		waitShown(() -> commentRow(a, "老街那家面馆不错") != null);
		assertEquals("", text(a, R.id.comment));

		View row = commentRow(a, "谢谢大家");
		// Clicking with the row's own adapter position is what the list listener receives; the
		// hint then names that comment's author.
		list(a).performItemClick(row, list(a).getPositionForView(row), 0);
		assertEquals("@发布人", ((EditText) a.findViewById(R.id.comment)).getHint().toString());
		send(a, "不客气");
		waitShown(() -> commentRow(a, "不客气") != null);
		View reply = commentRow(a, "不客气");
		// A reply row shows the replied-to user's name, while a plain comment keeps its reply
		// block GONE.
		assertEquals(View.VISIBLE, reply.findViewById(R.id.reply).getVisibility());
		assertEquals("发布人", ((TextView) reply.findViewById(R.id.reply_name)).getText().toString());
		assertEquals(View.GONE, commentRow(a, "老街那家面馆不错").findViewById(R.id.reply).getVisibility());
	}

	@Test
	public void otherUserBooksAndAppearsInStripBookingTwiceShowsServerMessage() {
		UserModel owner = newUser("车主");
		UserModel helper = newUser("搭车人");
		String uhId = publish(owner, areas().get(0)[0], "明早去机场，求拼车", 15);
		loginAs(helper);
		HelpShowActivity a = show(uhId);
		// b is built before any booking, so it still offers the book button after a has booked.
		HelpShowActivity b = show(uhId);
		assertEquals(View.VISIBLE, a.findViewById(R.id.subview).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.commentview).getVisibility());

		a.findViewById(R.id.subbtn).performClick();
		// The null check lets the wait start before the booker strip exists.
		waitShown(() -> a.findViewById(R.id.rob_name) != null && a.findViewById(R.id.rob_name).isShown());
		assertEquals(Messages.HELP_SUCCESS, ShadowToast.getTextOfLatestToast());
		assertEquals("搭车人", text(a, R.id.rob_name));
		assertEquals(View.GONE, a.findViewById(R.id.subview).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.commentview).getVisibility());

		// the second screen, opened before the booking, still offers it
		ShadowToast.reset();
		b.findViewById(R.id.subbtn).performClick();
		waitShown(() -> ShadowToast.shownToastCount() > 0);
		String refusal = ShadowToast.getTextOfLatestToast();
		// The expected refusal is read from the server by booking again directly, so the server's
		// wording is not written into the test.
		assertEquals(book(helper, uhId).get("message").getAsString(), refusal);
		assertNotEquals(Messages.HELP_SUCCESS, refusal);
	}

	@Test
	public void ownerEditsUnbookedHelpEmptyTextIsRefused() {
		UserModel owner = newUser("房东");
		String[] from = areas().get(0);
		String[] to = areas().get(1);
		String uhId = publish(owner, from[0], "求帮忙搬家", 30);
		loginAs(owner);
		HelpShowActivity a = show(uhId);
		assertEquals(View.VISIBLE, a.findViewById(R.id.editbtn).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.subview).getVisibility());

		a.findViewById(R.id.editbtn).performClick();
		// The edit form is a PopupWindow, found as the latest popup on the application shadow.
		PopupWindow pop = latestPopup();
		assertTrue(pop.isShowing());
		View pv = pop.getContentView();
		EditText msg = (EditText) pv.findViewById(R.id.helpmsg);
		assertEquals("求帮忙搬家", msg.getText().toString());

		// A single space must be refused with MAIN_HELP_NULL.
		msg.setText(" ");
		pv.findViewById(R.id.save_pop).performClick();
		assertEquals(Messages.MAIN_HELP_NULL, ShadowToast.getTextOfLatestToast());

		GridView grid = (GridView) pv.findViewById(R.id.addlocation_list);
		// The area grid fills later; more than one child is needed because index 1 is picked,
		// which the location assertion maps to areas().get(1).
		waitShown(() -> grid.getChildCount() > 1);
		grid.getChildAt(1).findViewById(R.id.localname).performClick();
		msg.setText("求帮忙搬家，周六上午");
		pv.findViewById(R.id.save_pop).performClick();
		waitShown(() -> text(a, R.id.helpmsg).equals("求帮忙搬家，周六上午"));
		assertEquals(Messages.HELP_ALTER_SUCCESS, ShadowToast.getTextOfLatestToast());
		assertEquals(to[1], text(a, R.id.location));
		// A successful save dismisses the popup.
		assertFalse(pop.isShowing());
	}

	@Test
	public void shareOpensTheShareBoardWithTheHelp() {
		UserModel owner = newUser("分享者");
		// The description is longer than 32 characters, so the cut to its first 32 can be seen.
		String desc = "求一份去雪山的详细攻略，包括住宿、交通、装备、天气、路况、高原反应和其他注意事项，谢谢大家";
		String uhId = publish(owner, areas().get(0)[0], desc, 25);
		loginAs(newUser("路人甲"));
		HelpShowActivity a = show(uhId);

		a.findViewById(R.id.sharebtn).performClick();
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(board.isShowing());
		// The same service is fetched by its descriptor key, so the test reads what the screen set
		// on it.
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		assertEquals(desc.substring(0, 32), share.getShareContent());
		assertTrue(share.getShareMedia().getTitle().startsWith("我发布了一个25"));
		assertEquals("http://wap.app.example/wap/help/view_help?uh_id=" + uhId, share.getShareMedia().getTargetUrl());
		assertNotEquals(0, share.getShareMedia().getImageRes());
	}
}

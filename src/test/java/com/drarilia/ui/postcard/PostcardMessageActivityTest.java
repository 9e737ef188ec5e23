/*
 * Tests the postcard detail screen opened by p_id. Its list shows a header row built from the
 * card's info, followed by the card's comments, newest first, and the comment box sends new
 * comments and replies. Fields are read from laid-out rows so the checks see what the screen
 * shows. open sets msg and list, which every other helper uses, so open must run first.
 */
package com.drarilia.ui.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.Messages;
import com.drarilia.model.UserModel;
import com.drarilia.ui.postcard.adapter.CardMessageAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PostcardMessageActivityTest extends PostcardTestCase {

	private PostcardMessageActivity msg;
	private ListView list;

	/** Opens the card's detail by p_id, as the lists and notices do, and waits for header + comments. */
	private void open(String pId, int rows) {
		msg = Robolectric.buildActivity(PostcardMessageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PostcardMessageActivity.class).putExtra("p_id", pId))
				.setup().get();
		list = msg.findViewById(R.id.postcard_photo_message_list);
		// rows counts the header too, so a card with one comment waits for 2; also waiting for
		// getPostInfo rules out a state where the comments have come but the header data has not.
		waitFor(() -> list.getAdapter().getCount() == rows && ((CardMessageAdapter) list.getAdapter()).getPostInfo() != null);
	}

	/** The list's row as laid out on screen. */
	private View row(int position) {
		// Idles the main looper in 20 ms steps, at least once and then while a layout is still
		// requested, with at most 50 steps, so about one second in all.
		for (int i = 0; i < 50 && (i == 0 || list.isLayoutRequested()); i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		// A position outside the visible range has no child, so a detached view is built from the
		// adapter instead.
		return v != null ? v : list.getAdapter().getView(position, null, list);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void send(String text) {
		((EditText) msg.findViewById(R.id.comment)).setText(text);
		msg.findViewById(R.id.sendcomment).performClick();
	}

	@Test
	public void commentAppearsAfterReloadAndTappingAnothersCommentReplies() {
		UserModel author = newUser("作者丁");
		UserModel other = newUser("路人乙");
		// The header is expected to show 上海 for the coordinates given with this image.
		String id = addCards(author, "msg.jpg,1700000000,121.47,31.23|")[0];
		api("/api/postcard_comment/add_postcard_comment", "p_id", id, "u_id", other.getU_id(), "pc_message", "真美",
				"pc_re_u_id", "null", "pc_re_pc_id", "null");
		loginAs(newUser("评论者"));
		open(id, 2);
		assertEquals("作者丁", text(row(0), R.id.postcard_photos_message_head_name));
		assertEquals("上海", text(row(0), R.id.postcard_photos_message_head_position));
		assertEquals("真美", text(row(1), R.id.postcard_message_list_item_message));

		send("我也去过");
		// The new comment goes to row 1, right under the header, which pushes the other user's
		// comment down to row 2.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(Messages.MINE_MESSAGE_SUCCESS, ShadowToast.getTextOfLatestToast());
		assertEquals("我也去过", text(row(1), R.id.postcard_message_list_item_message));

		// Tapping another user's comment makes the next send a reply to that user, shown first in
		// the hint and then as a reply prefix on the new row.
		list.performItemClick(row(2), 2, 2);
		assertEquals("回复路人乙：", ((EditText) msg.findViewById(R.id.comment)).getHint().toString());
		send("在哪里拍的？");
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("回复 路人乙：在哪里拍的？", text(row(1), R.id.postcard_message_list_item_message));
	}

	@Test
	public void emptyOrOverlongCommentIsNotSent() {
		String id = addCards(newUser("作者戊"), "long.jpg,1700000000,,|")[0];
		loginAs(newUser("话多的人"));
		open(id, 1);
		// Whitespace-only text counts as empty, and 141 characters is one past the 140 limit;
		// neither may reach the server.
		send("   ");
		assertEquals(Messages.MINE_WRITE_MESSAGE, ShadowToast.getTextOfLatestToast());
		send(new String(new char[141]).replace('\0', '长'));
		assertEquals(Messages.HELP_CONTENT_LONGGER_140, ShadowToast.getTextOfLatestToast());
		// Pending work is let finish before the server's comment count and the list are checked,
		// so a stray send would show up.
		settle();
		assertEquals("0", cardField(id, "", "commentcount"));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void sendWorksAgainAfterTheServerRefusesAComment() {
		UserModel author = newUser("作者庚");
		String id = addCards(author, "gone.jpg,1700000000,,|")[0];
		loginAs(newUser("晚到的人"));
		open(id, 1);
		// Deleting the card after the screen has loaded makes the server refuse the comment; the
		// send button must become clickable again after that failure.
		api("/api/postcard/delete_postcard", "u_id", author.getU_id(), "p_id", id);
		send("还在吗");
		waitFor(() -> msg.findViewById(R.id.sendcomment).isClickable());
	}

	@Test
	public void followButtonTogglesBetweenAttentionTexts() {
		UserModel author = newUser("作者己");
		UserModel me = newUser("关注者");
		String id = addCards(author, "follow.jpg,1700000000,,|")[0];
		loginAs(me);
		open(id, 1);
		CheckedTextView follow = row(0).findViewById(R.id.postcard_message_head_attention);
		assertEquals("关注", follow.getText().toString());

		// The check state and the text flip at once on tap, before the server answers.
		follow.performClick();
		assertTrue(follow.isChecked());
		assertEquals("已关注", follow.getText().toString());
		((CardMessageAdapter) list.getAdapter()).notifyDataSetChanged();
		assertTrue(((CheckedTextView) row(0).findViewById(R.id.postcard_message_head_attention)).isChecked());
		// The server reports attentionflg 1 for this viewer after a follow and 2 after an
		// unfollow.
		waitFor(() -> "1".equals(cardField(id, me.getU_id(), "attentionflg")));

		follow.performClick();
		assertFalse(follow.isChecked());
		assertEquals("关注", follow.getText().toString());
		waitFor(() -> "2".equals(cardField(id, me.getU_id(), "attentionflg")));
	}
}

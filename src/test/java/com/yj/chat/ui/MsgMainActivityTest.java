/*
 * Checks MsgMainActivity, the conversation list. Its rows come from conversations stored as peers'
 * messages arrive, with an assistant row fixed at the top. The test covers names and avatars taken
 * from the server, unread badges, opening a chat and deleting with a long press. Peers send while
 * the user's IM is logged in, and each test waits for the conversation database before building
 * the screen. Rows are read through the adapter as "name|last text|badge".
 */
package com.yj.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.model.UserModel;
import com.drarilia.sp.UserSPManager;
import com.yj.R;
import com.yj.chat.ChatTestCase;
import com.yj.chat.bean.Conversation;
import com.yj.chat.db.ConversationDbAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class MsgMainActivityTest extends ChatTestCase {

	private static ListView list(MsgMainActivity a) {
		return (ListView) a.findViewById(R.id.threads_lv);
	}

	private static View row(MsgMainActivity a, int i) {
		return list(a).getAdapter().getView(i, null, list(a));
	}

	/** A row as the user reads it: "name|last text|badge" (badge "" when hidden). */
	private static String text(MsgMainActivity a, int i) {
		View r = row(a, i);
		TextView badge = (TextView) r.findViewById(R.id.converstion_badge);
		return ((TextView) r.findViewById(R.id.conversation_chat_to_name)).getText() + "|"
				+ ((TextView) r.findViewById(R.id.conversation_text)).getText() + "|"
				+ (badge.getVisibility() == View.VISIBLE ? badge.getText() : "");
	}

	private static void longPress(MsgMainActivity a, int i) {
		// Calls the long-click listener directly, with a freshly built row for position i.
		list(a).getOnItemLongClickListener().onItemLongClick(list(a), row(a, i), i, 0);
	}

	private static List<Conversation> stored(UserModel me) {
		// The conversations stored for me, sorted by time.
		return ConversationDbAdapter.getInstance().getConversationsSortByTime(me.getU_access_id());
	}

	@Test
	public void listsConversationsOpensAndDeletes() {
		UserModel me = newUser("主人"), b = newUser("老友"), c = newUser("新朋");
		imLogin(me);
		peerSends(b, me, "早上好");
		peerSends(b, me, "出发了吗");
		// Two texts from b make one conversation with two unread messages.
		waitIm(() -> stored(me).size() == 1 && stored(me).get(0).getUnreadCount() == 2);
		peerSends(c, me, "你好");
		waitIm(() -> stored(me).size() == 2);
		// names and avatar keys changed after the messages: the list takes them from the server
		api("/api/user/update_user_info", "u_id", b.getU_id(), "u_name", "老朋友", "u_sex", "1", "u_birthday", "",
				"u_dream", "", "u_kinds", "", "u_avatar_path", "avatar/b.jpg");

		ActivityController<MsgMainActivity> ctl = Robolectric.buildActivity(MsgMainActivity.class).setup();
		MsgMainActivity a = ctl.get();
		assertEquals(View.GONE, a.findViewById(R.id.nologin_layout).getVisibility());
		assertEquals("消息", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// Waits until b's row shows the name changed on the server after the messages were sent,
		// so the list must fetch names rather than use those sent in the message attributes.
		waitIm(() -> text(a, 2).startsWith("老朋友|"));
		assertEquals(3, list(a).getAdapter().getCount());
		// The assistant row comes first with no text and no badge, and c's newer conversation
		// comes before b's.
		assertEquals("哒哒助手||", text(a, 0));
		assertEquals("新朋|你好|1", text(a, 1));
		assertEquals("老朋友|出发了吗|2", text(a, 2));

		View bRow = row(a, 2);
		// Clicking b's row starts ChatActivity with b's id, current name and avatar key. It hides
		// b's badge and leaves only c's one unread message.
		list(a).performItemClick(bRow, 2, 0);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(b.getU_access_id(), chat.getStringExtra("chat_to_user_id"));
		assertEquals("老朋友", chat.getStringExtra("chat_to_user_name"));
		assertEquals("avatar/b.jpg", chat.getStringExtra("chat_to_user_avatar"));
		assertEquals(View.GONE, bRow.findViewById(R.id.converstion_badge).getVisibility());
		assertEquals(1, ConversationDbAdapter.getInstance().getUnreadChatMsgAll(me.getU_access_id()));

		// Pausing and resuming rebuilds the rows from the store, where b's unread count is now
		// cleared.
		ctl.pause().resume();
		assertEquals("老朋友|出发了吗|", text(a, 2));
		longPress(a, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要删除对话？",
				((TextView) dialog.getWindow().findViewById(R.id.delete_des)).getText().toString());
		// Confirming removes c's row, c's stored conversation and its unread message, leaving the
		// total at 0.
		dialog.getWindow().findViewById(R.id.delete).performClick();
		assertEquals(2, list(a).getAdapter().getCount());
		assertEquals("老朋友|出发了吗|", text(a, 1));
		assertEquals(1, stored(me).size());
		assertEquals(0, ConversationDbAdapter.getInstance().getUnreadChatMsgAll(me.getU_access_id()));
	}

	@Test
	public void assistantStaysCancelKeepsAndLoggedOutShowsLogin() {
		UserModel me = newUser("留守"), b = newUser("来信人");
		imLogin(me);
		peerSends(b, me, "嗨");
		waitIm(() -> stored(me).size() == 1);
		MsgMainActivity a = Robolectric.buildActivity(MsgMainActivity.class).setup().get();
		settleIm();

		longPress(a, 0);
		// Null means no dialog has been shown in this test so far.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		longPress(a, 1);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.delete_cancel).performClick();
		assertEquals(2, list(a).getAdapter().getCount());
		assertEquals(1, stored(me).size());

		imLogout();
		// Clears the device login as well as the IM one, so the new screen finds no user.
		UserSPManager.ClearLogin();
		// paused at once: the screen's handler is static, and a resumed logged-out screen would take the next test's messages
		MsgMainActivity out = Robolectric.buildActivity(MsgMainActivity.class).setup().pause().get();
		assertEquals(View.VISIBLE, out.findViewById(R.id.nologin_layout).getVisibility());
		assertEquals(View.GONE, out.findViewById(R.id.login_layout).getVisibility());
	}
}

/*
 * Runs ChatActivity against the IM with two new users per test, checking the bubbles shown, each
 * row's sending state and what the local chat database stores. Users take turns: one logs in,
 * chats, closes the chat and logs out, and then the other logs in and receives what waited while
 * it was offline. Rows are read through the adapter with the header offset, and stored messages
 * are read per account pair in time order.
 */
package com.yj.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarilia.model.UserModel;
import com.yj.R;
import com.yj.chat.ChatTestCase;
import com.yj.chat.bean.ChatMessage;
import com.yj.chat.db.ChatMessageDbAdapter;
import com.yj.chat.db.ConversationDbAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChatActivityTest extends ChatTestCase {

	private static void send(ChatActivity a, String text) {
		((EditText) a.findViewById(R.id.chat_input_et)).setText(text);
		// Sets the input and taps send the way a user does; a test then checks that the input was
		// emptied.
		a.findViewById(R.id.chat_send_btn).performClick();
	}

	/** The row's send indicator: "发送中", "重发" or "" when sent. */
	private static String status(ChatActivity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.chat_lv);
		// Row positions are offset by the header count. The spinner is checked before the resend
		// button, so a row showing both reads as "发送中".
		View row = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
		return row.findViewById(R.id.sending).getVisibility() == View.VISIBLE ? "发送中"
				: row.findViewById(R.id.re_send).getVisibility() == View.VISIBLE ? "重发" : "";
	}

	private static List<ChatMessage> stored(UserModel me, UserModel peer) {
		// Messages stored on the device for me in the chat with peer, in time order from offset 0.
		return ChatMessageDbAdapter.getInstance().getChatMsgsOfAccountOrderByTime(peer.getU_access_id(), 0,
				me.getU_access_id());
	}

	@Test
	public void textReachesTheOtherUserAndBothChatsShowItInOrder() {
		UserModel a = newUser("阿甲"), b = newUser("阿乙");
		imLogin(a);
		ActivityController<ChatActivity> chat = chatWith(b);
		assertEquals("阿乙", ((android.widget.TextView) chat.get().findViewById(R.id.title)).getText().toString());
		send(chat.get(), "你好");
		assertEquals("", ((EditText) chat.get().findViewById(R.id.chat_input_et)).getText().toString());
		// Waits until the single message is stored as sent successfully.
		waitIm(() -> stored(a, b).size() == 1 && stored(a, b).get(0).getSendStatus() == ChatMessage.SEND_SUCCESS);
		assertEquals(Arrays.asList("发:你好"), shown(chat.get()));
		assertEquals("", status(chat.get(), 0));
		chat.pause().stop().destroy();
		imLogout();

		imLogin(b);
		// b's unread count reaches 1 once b's IM login receives the message sent while b was
		// offline.
		waitIm(() -> ConversationDbAdapter.getInstance().getUnreadChatMsgAll(b.getU_access_id()) == 1);
		chat = chatWith(a);
		assertEquals(Arrays.asList("收:你好"), shown(chat.get()));
		send(chat.get(), "你好呀");
		waitIm(() -> stored(b, a).size() == 2 && stored(b, a).get(0).getSendStatus() == ChatMessage.SEND_SUCCESS);
		assertEquals(Arrays.asList("收:你好", "发:你好呀"), shown(chat.get()));
		chat.pause().stop().destroy();
		imLogout();

		imLogin(a);
		// a's device gets b's reply when a logs in again, making two stored messages, shown oldest
		// first.
		waitIm(() -> stored(a, b).size() == 2);
		chat = chatWith(b);
		assertEquals(Arrays.asList("发:你好", "收:你好呀"), shown(chat.get()));
	}

	@Test
	public void twoTextsSentAtOnceAreBothShownAndConfirmed() {
		UserModel a = newUser("连发甲"), b = newUser("连发乙");
		imLogin(a);
		ActivityController<ChatActivity> chat = chatWith(b);
		send(chat.get(), "一");
		send(chat.get(), "二");
		// Gives a second of chat work for both sends to be confirmed before anything is read.
		settleIm();
		// Both confirmations can carry the same server time, so the order of the two is not checked.
		List<String> bubbles = shown(chat.get());
		Collections.sort(bubbles);
		assertEquals(Arrays.asList("发:一", "发:二"), bubbles);
		assertEquals(Arrays.asList("", ""), Arrays.asList(status(chat.get(), 0), status(chat.get(), 1)));
		assertEquals(2, stored(a, b).size());
		assertEquals(Arrays.asList(ChatMessage.SEND_SUCCESS, ChatMessage.SEND_SUCCESS),
				Arrays.asList(stored(a, b).get(0).getSendStatus(), stored(a, b).get(1).getSendStatus()));
	}

	@Test
	public void sendFailsWhileOfflineAndResendDelivers() {
		UserModel a = newUser("离线甲"), b = newUser("离线乙");
		// The IM is logged out while the device stays logged in as a, so sending cannot reach the
		// peer.
		imLogout();
		loginAs(a);
		ActivityController<ChatActivity> chat = chatWith(b);
		send(chat.get(), "");
		settleIm();
		// Empty text adds no bubble.
		assertEquals(0, shown(chat.get()).size());

		send(chat.get(), "在吗");
		settleIm();
		assertEquals(Arrays.asList("发:在吗"), shown(chat.get()));
		assertEquals("重发", status(chat.get(), 0));
		assertEquals(ChatMessage.SEND_FAILURE, stored(a, b).get(0).getSendStatus());

		imLogin(a);
		ListView lv = (ListView) chat.get().findViewById(R.id.chat_lv);
		// Taps resend on the first message's row, built fresh from the adapter, once a is logged
		// in to the IM again.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.re_send).performClick();
		waitIm(() -> "".equals(status(chat.get(), 0)));
		assertEquals(ChatMessage.SEND_SUCCESS, stored(a, b).get(0).getSendStatus());
		chat.pause().stop().destroy();
		imLogout();

		imLogin(b);
		waitIm(() -> stored(b, a).size() == 1);
		// b's device then holds the resent text.
		assertEquals("在吗", stored(b, a).get(0).getContent());
	}

	@Test
	public void withoutPeerIdTheChatCloses() {
		loginAs(newUser("无名"));
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get();
		assertTrue(a.isFinishing());
		Intent empty = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		empty.putExtra(ChatActivity.EXTRA_KEY_UID, "");
		a = Robolectric.buildActivity(ChatActivity.class, empty).setup().get();
		settleIm();
		assertTrue(a.isFinishing());
	}
}

/*
 * Checks how incoming IM messages reach the user: a saved login is brought into the IM by the app
 * start, each message counts in the conversation store, the main screen's badge and a single
 * notification follow each arrival, and a message from the peer of the open chat is shown there
 * instead of being counted. Users, logins and peer messages come from the inherited ChatTestCase
 * helpers, and each wait polls until the asynchronous IM delivery has shown its effect.
 */
package com.drarilia.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.AppSingleton;
import com.drarilia.model.UserModel;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.common.MainActivity;
import com.yj.chat.ChatTestCase;
import com.yj.chat.db.ConversationDbAdapter;
import com.yj.chat.ui.ChatActivity;
import com.yj.chat.ui.MsgMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class DDLYIMHandlerTest extends ChatTestCase {

	/**
	 * Unread messages summed over all conversations of this user's access id.
	 */
	private static int unread(UserModel me) {
		return ConversationDbAdapter.getInstance().getUnreadChatMsgAll(me.getU_access_id());
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void appStartLogsTheSavedUserInToTheImOnce() {
		UserModel me = newUser("老用户"), b = newUser("访客");
		loginAs(me);
		AppSingleton app = (AppSingleton) RuntimeEnvironment.getApplication();
		// onCreate runs twice; the exact count of 1 below is what shows the repeated start did not
		// deliver the message twice.
		app.onCreate();
		app.onCreate();
		settleIm();

		peerSends(b, me, "在吗");
		waitIm(() -> unread(me) > 0);
		settleIm();
		assertEquals(1, unread(me));
		assertEquals("在吗", ConversationDbAdapter.getInstance().getConversationsSortByTime(me.getU_access_id())
				.get(0).getLastMsgText());
	}

	@Test
	public void newMessageElsewhereBadgesTheMainScreenAndNotifies() {
		UserModel me = newUser("收信人"), b = newUser("寄信人");
		imLogin(me);
		UserSPManager.ClearGuide();
		ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = ctl.get();
		settleIm();
		// The badge lives in the embedded "content" activity, reached through the group's
		// LocalActivityManager.
		TextView badge = (TextView) main.getLocalActivityManager().getActivity("content")
				.findViewById(R.id.common_content_title_icon_num);

		peerSends(b, me, "晚上见");
		// Badge and notification update asynchronously, so both are waited for together.
		waitIm(() -> "1".equals(badge.getText().toString()) && shadowOf(notifications()).size() == 1);
		Notification n = shadowOf(notifications()).getNotification(101);
		assertEquals("寄信人:晚上见", n.tickerText.toString());
		assertEquals("寄信人", shadowOf(n).getContentTitle().toString());
		assertEquals("晚上见", shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MsgMainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
		// Masking with the three flags checks that all of them are set while allowing other flags.
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
		assertEquals(flags, open.getFlags() & flags);

		peerSends(b, me, "别迟到");
		waitIm(() -> "2".equals(badge.getText().toString()) && "别迟到".equals(
				shadowOf(shadowOf(notifications()).getNotification(101)).getContentText().toString()));
		// The second message reuses id 101: still one notification, its text replaced, and the
		// badge at 2.
		assertEquals(1, shadowOf(notifications()).size());
		ctl.pause().stop().destroy();
	}

	@Test
	public void messageFromTheOpenChatsPeerShowsThereUncounted() {
		UserModel me = newUser("正在聊"), b = newUser("聊天对象"), c = newUser("旁人");
		imLogin(me);
		ChatActivity chat = chatWith(b).get();

		peerSends(b, me, "就在门口");
		waitIm(() -> shown(chat).size() == 1);
		settleIm();
		assertEquals(Arrays.asList("收:就在门口"), shown(chat));
		// The open chat's peer: the message is only shown in the chat, with nothing unread and no
		// notification.
		assertEquals(0, unread(me));
		assertEquals(0, shadowOf(notifications()).size());

		// A third user's message is counted and notified but not added to the open chat with b.
		peerSends(c, me, "打扰一下");
		waitIm(() -> unread(me) == 1 && shadowOf(notifications()).size() == 1);
		assertEquals(Arrays.asList("收:就在门口"), shown(chat));
		assertEquals("旁人", shadowOf(shadowOf(notifications()).getNotification(101)).getContentTitle().toString());
	}
}

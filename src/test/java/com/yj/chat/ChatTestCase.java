package com.yj.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.drarilia.AppTestCase;
import com.drarilia.model.UserModel;
import com.yj.R;
import com.yj.chat.imbase.IMMain;
import com.yj.chat.ui.ChatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Chat tests: the app's IM login as a user, and the chat screen as another user's page opens it.
 * The IM stand-in lives for the whole sandbox, so every test uses new users (new IM ids).
 */
public abstract class ChatTestCase extends AppTestCase {

	/**
	 * Like waitFor, with the looper clock moving: the chat screens post their updates 100-500 ms
	 * ahead.
	 */
	protected static void waitIm(BooleanSupplier done) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		});
	}

	/** Lets a second of chat work pass: delayed posts, database tasks on other threads. */
	protected static void settleIm() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs the user in on the device and in the IM, as a login does. */
	protected static void imLogin(UserModel user) {
		loginAs(user);
		IMMain.getInstance().login();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs out of the IM, as the menu's exit does. */
	protected static void imLogout() {
		IMMain.getInstance().logout();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Another device: the sender's own IM client opens, sends one text the way the app does (name
	 * and avatar key in the attributes) and goes offline again, so what is sent back waits for it.
	 */
	protected static void peerSends(UserModel from, UserModel to, String text) {
		AVIMClient client = AVIMClient.getInstance(from.getU_access_id());
		final AVIMConversation[] conv = new AVIMConversation[1];
		client.open(new AVIMClientCallback() {
			@Override
			public void done(AVIMClient c, AVException e) {
			}
		});
		client.createConversation(Collections.singletonList(to.getU_access_id()), null,
				new AVIMConversationCreatedCallback() {
					@Override
					public void done(AVIMConversation c, AVException e) {
						conv[0] = c;
					}
				});
		shadowOf(Looper.getMainLooper()).idle();
		AVIMTextMessage message = new AVIMTextMessage();
		message.setText(text);
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put(IMConstants.USER_NAME_KEY, from.getU_name());
		attrs.put(IMConstants.USER_AVATAR_KEY, from.getU_avatar_path());
		message.setAttrs(attrs);
		conv[0].sendMessage(message, new AVIMConversationCallback() {
			@Override
			public void done(AVException e) {
			}
		});
		client.close(new AVIMClientCallback() {
			@Override
			public void done(AVIMClient c, AVException e) {
			}
		});
	}

	/** Opens the chat with the user the way the user page's "message" does. */
	protected static ActivityController<ChatActivity> chatWith(UserModel peer) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		i.putExtra("chat_to_user_id", peer.getU_access_id());
		i.putExtra("chat_to_user_name", peer.getU_name());
		i.putExtra("chat_to_user_avatar", peer.getU_avatar_path());
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, i).setup();
		settleIm();
		return c;
	}

	/**
	 * The bubbles the chat shows, oldest first: "收:" for received (dark text on the left bubble),
	 * "发:" for sent (white text).
	 */
	protected static List<String> shown(ChatActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.chat_lv);
		ListAdapter ad = lv.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = lv.getHeaderViewsCount(); i < ad.getCount() - lv.getFooterViewsCount(); i++) {
			ViewGroup box = (ViewGroup) ad.getView(i, null, lv).findViewById(R.id.talk_box_content);
			TextView tv = (TextView) box.getChildAt(0);
			out.add((tv.getCurrentTextColor() == Color.WHITE ? "发:" : "收:") + tv.getText());
		}
		return out;
	}
}

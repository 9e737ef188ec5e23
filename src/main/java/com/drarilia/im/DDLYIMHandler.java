/*
 * Connects the chat library's IMHandler callbacks to this app. A change in the unread count
 * updates the icon badge through CommonContentActivity.changeIconNum. A new unread message also
 * posts a notification that opens MsgMainActivity, and tapping a chat avatar opens that user's
 * UserIndexActivity. onNewMessage does nothing.
 */
package com.drarilia.im;

import android.app.Activity;
import android.content.Intent;

import com.drarilia.R;
import com.drarilia.ui.common.CommonContentActivity;
import com.drarilia.ui.my.UserIndexActivity;
import com.yj.chat.bean.ChatMessage;
import com.yj.chat.imbase.IMHandler;
import com.yj.chat.ui.MsgMainActivity;
import com.yj.chat.util.NotificationUtils;
import com.yj.common.appData.AppDataFactory;
import com.yj.util.AppUtil;

public class DDLYIMHandler extends IMHandler{

	@Override
	public void onNewMessage(ChatMessage chatMsg) {
		
	}

	@Override
	public void onNewUnreadMessage(ChatMessage chatMsg,int unreadCount) {
		CommonContentActivity.changeIconNum(unreadCount);
		Intent notificationIntent = new Intent();
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// NEW_TASK is required because the intent is started from the application Context rather
		// than an Activity. CLEAR_TOP and RESET_TASK_IF_NEEDED bring an existing message screen
		// forward instead of stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		notificationIntent.setClass(AppDataFactory.getAppData().getContext(), MsgMainActivity.class);
		
		// The ticker shows "name:content", and the title and body show the sender and the message
		// separately.
		NotificationUtils.doNotify(
				notificationIntent, 
				AppDataFactory.getAppData().getContext(), 
				R.drawable.ic_launcher, 
				chatMsg.getFromName()+":"+chatMsg.getContent(), 
				chatMsg.getFromName(), 
				chatMsg.getContent(),  
				true, 
				true, 
				101, 
				0);
	}

	@Override
	public void onUnreadMsgCountChange(int unreadCount) {
		CommonContentActivity.changeIconNum(unreadCount);
	}

	@Override
	public void onChatAvatarClick(Activity act, String uId) {
		Intent userIndex = new Intent(act, UserIndexActivity.class);
		userIndex.putExtra("u_id", uId);
		// Hides the soft keyboard before leaving the chat screen.
		AppUtil.hideKeywordMethod(act);
		act.startActivity(userIndex);
		// When the activity is hosted inside a parent activity, the slide transition is set on the
		// parent; otherwise it is set on the activity itself.
		if (act.getParent() != null) {
			act.getParent().overridePendingTransition(
					R.anim.slide_in_from_right, R.anim.slide_out_from_left);
		} else {
			act.overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_from_left);
		}
	}

}

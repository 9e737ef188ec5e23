// Stand-in for com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback: it replaces the LeanCloud IM SDK's callback
// for AVIMConversationQuery.findInBackground; the in-process IM calls done on the main thread (e == null on success).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;

import java.util.List;

public abstract class AVIMConversationQueryCallback {

	public abstract void done(List<AVIMConversation> conversations, AVException e);
}

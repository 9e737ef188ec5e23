// Stand-in for com.avos.avoscloud.im.v2.callback.AVIMConversationCallback: it replaces the LeanCloud IM SDK's callback
// for a conversation operation such as sendMessage; the in-process IM calls done on the main thread (e == null on success).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;

public abstract class AVIMConversationCallback {

	public abstract void done(AVException e);
}

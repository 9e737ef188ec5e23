// Stand-in for com.avos.avoscloud.im.v2.callback.AVIMClientCallback: it replaces the LeanCloud IM SDK's callback
// for open or close; the in-process IM calls done on the main thread (e == null on success).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;

public abstract class AVIMClientCallback {

	public abstract void done(AVIMClient client, AVException e);
}

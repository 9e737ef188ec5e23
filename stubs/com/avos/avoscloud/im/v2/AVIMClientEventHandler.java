// Stand-in for com.avos.avoscloud.im.v2.AVIMClientEventHandler: it replaces the LeanCloud IM SDK's
// connection listener. The in-process IM has no network link, so it never pauses or resumes one.
package com.avos.avoscloud.im.v2;

public abstract class AVIMClientEventHandler {

	public abstract void onConnectionPaused(AVIMClient client);

	public abstract void onConnectionResume(AVIMClient client);
}

// Stand-in for com.avos.avoscloud.im.v2.AVIMTypedMessage: it replaces the LeanCloud IM SDK's typed
// message base (text -1, image -2, audio -3; see the classes in im.v2.messages).
package com.avos.avoscloud.im.v2;

public abstract class AVIMTypedMessage extends AVIMMessage {

	public abstract int getMessageType();
}

// Stand-in for com.avos.avoscloud.im.v2.messages.AVIMImageMessage: it replaces the LeanCloud IM SDK's
// image message (type -2); only its attributes are read, the file itself is not carried.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.HashMap;
import java.util.Map;

public class AVIMImageMessage extends AVIMTypedMessage {

	private Map<String, Object> attrs;

	public Map<String, Object> getAttrs() {
		return attrs;
	}

	@Override
	public int getMessageType() {
		return -2;
	}

	@Override
	protected AVIMMessage copyContent() {
		AVIMImageMessage copy = new AVIMImageMessage();
		copy.attrs = attrs == null ? null : new HashMap<String, Object>(attrs);
		return copy;
	}
}

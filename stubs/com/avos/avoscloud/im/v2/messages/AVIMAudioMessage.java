// Stand-in for com.avos.avoscloud.im.v2.messages.AVIMAudioMessage: it replaces the LeanCloud IM SDK's
// audio message (type -3); only its attributes are read, the file itself is not carried.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.HashMap;
import java.util.Map;

public class AVIMAudioMessage extends AVIMTypedMessage {

	private Map<String, Object> attrs;

	public Map<String, Object> getAttrs() {
		return attrs;
	}

	@Override
	public int getMessageType() {
		return -3;
	}

	@Override
	protected AVIMMessage copyContent() {
		AVIMAudioMessage copy = new AVIMAudioMessage();
		copy.attrs = attrs == null ? null : new HashMap<String, Object>(attrs);
		return copy;
	}
}

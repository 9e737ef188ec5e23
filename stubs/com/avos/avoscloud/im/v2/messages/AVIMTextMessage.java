// Stand-in for com.avos.avoscloud.im.v2.messages.AVIMTextMessage: it replaces the LeanCloud IM SDK's
// text message (type -1): a text plus free attributes, carried to the receivers as they are.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.HashMap;
import java.util.Map;

public class AVIMTextMessage extends AVIMTypedMessage {

	private String text;
	private Map<String, Object> attrs;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Map<String, Object> getAttrs() {
		return attrs;
	}

	public void setAttrs(Map<String, Object> attrs) {
		this.attrs = attrs;
	}

	@Override
	public int getMessageType() {
		return -1;
	}

	@Override
	protected AVIMMessage copyContent() {
		AVIMTextMessage copy = new AVIMTextMessage();
		copy.text = text;
		copy.attrs = attrs == null ? null : new HashMap<String, Object>(attrs);
		return copy;
	}
}

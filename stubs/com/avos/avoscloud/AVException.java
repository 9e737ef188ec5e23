// Stand-in for com.avos.avoscloud.AVException: it replaces the LeanCloud IM SDK's error type; the
// in-process IM (im.v2.AVIMClient) hands it to callbacks when a call cannot be served.
package com.avos.avoscloud;

public class AVException extends Exception {

	private static final long serialVersionUID = 1L;

	public AVException(String message) {
		super(message);
	}
}

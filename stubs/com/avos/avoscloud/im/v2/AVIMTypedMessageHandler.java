// Stand-in for com.avos.avoscloud.im.v2.AVIMTypedMessageHandler: it replaces the LeanCloud IM SDK's
// handler base for typed messages (text, image, audio).
package com.avos.avoscloud.im.v2;

public abstract class AVIMTypedMessageHandler<T extends AVIMTypedMessage> extends MessageHandler<T> {
}

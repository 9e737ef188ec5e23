package com.yj.chat.imbase.leanimpl;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.yj.chat.IMConstants;
import com.yj.chat.bean.Attachment;
import com.yj.chat.bean.ChatMessage;
import com.yj.chat.bean.Conversation;
import com.yj.chat.bean.MessageType;
import com.yj.chat.imbase.APPDataBridge;

import java.util.Map;

/**
 * 将LeanCloud中的Message类型转化为本地的类型
 */
public class AVIMTypedMessageParser {

	public static ChatMessage parseToChatMessage(AVIMTypedMessage message,
			String... toUid) {
		ChatMessage chatMsg = new ChatMessage();
		chatMsg.setFrom(message.getFrom());
		if (toUid != null && toUid.length >= 1) {
			chatMsg.setTo(toUid[0]);
		} else {
			chatMsg.setTo(APPDataBridge.getUserId());
		}
		chatMsg.setMsgId(message.getMessageId());
		chatMsg.setConvId(message.getConversationId());
		chatMsg.setSendTime(message.getTimestamp());
		chatMsg.setSendStatus(chatMsg.getSendTime() <= 0 ? ChatMessage.SENDING : ChatMessage.SEND_SUCCESS);
		switch (message.getMessageType()) {
		case -2: // 图片
			chatMsg.setMessageType(MessageType.image);
			break;
		case -3: // 语音
			chatMsg.setMessageType(MessageType.audio);
			break;
		case -1: // 文本
			chatMsg.setMessageType(MessageType.text);
			AVIMTextMessage textMsg = (AVIMTextMessage) message;
			chatMsg.setContent(textMsg.getText());
			Map<String, Object> attrs = textMsg.getAttrs();
			if (attrs != null) {
				chatMsg.setFromName((String) attrs
						.get(IMConstants.USER_NAME_KEY));
				chatMsg.setFromAvatar((String) attrs
						.get(IMConstants.USER_AVATAR_KEY));
			}
			break;
		default:
			break;
		}
		if (chatMsg.getMessageType() == MessageType.image
				|| chatMsg.getMessageType() == MessageType.audio) {
			Attachment att = new Attachment();
			att.setMsgId(chatMsg.getMsgId());
			att.setAttType(chatMsg.getMessageType());
			chatMsg.setAttachment(att);
		}
		return chatMsg;
	}

	public static Conversation parseToConversation(AVIMTypedMessage message,
			boolean isReaded) {
		Conversation conv = new Conversation();
		conv.setChatToUID(message.getFrom());
		conv.setConversationId(message.getConversationId());
		conv.setMyUID(APPDataBridge.getUserId());
		conv.setLastMsgTime(message.getTimestamp());
		conv.setUnreadCount(isReaded ? 0 : 1);
		switch (message.getMessageType()) {
		case -2: // 图片
			AVIMImageMessage imgMsg = (AVIMImageMessage) message;
			Map<String, Object> attrs = imgMsg.getAttrs();
			if (attrs != null) {
				conv.setChatToUName((String) attrs
						.get(IMConstants.USER_NAME_KEY));
			}
			conv.setLastMsgText("图片");
			break;
		case -3: // 语音
			AVIMAudioMessage audioMsg = (AVIMAudioMessage) message;
			attrs = audioMsg.getAttrs();
			if (attrs != null) {
				conv.setChatToUName((String) attrs
						.get(IMConstants.USER_NAME_KEY));
			}
			conv.setLastMsgText("语音");
			break;
		case -1: // 文本
			AVIMTextMessage textMsg = (AVIMTextMessage) message;
			attrs = textMsg.getAttrs();
			if (attrs != null) {
				conv.setChatToUName((String) attrs
						.get(IMConstants.USER_NAME_KEY));
			}
			conv.setLastMsgText(textMsg.getText());
			break;
		default:
			break;
		}
		return conv;
	}
}

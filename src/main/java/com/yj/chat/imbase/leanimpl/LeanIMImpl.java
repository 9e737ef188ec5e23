package com.yj.chat.imbase.leanimpl;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.yj.chat.IMConstants;
import com.yj.chat.bean.ChatMessage;
import com.yj.chat.imbase.APPDataBridge;
import com.yj.chat.imbase.IMMain;
import com.yj.chat.imbase.MessageSendCallBack;
import com.yj.util.FileLog;
import com.yj.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeanIMImpl extends IMMain {

	private AVIMClient imClient = null;
	private AVIMConversation mConversation = null;

	private static final int CLIENT_LOGIN = 1001;
	private static final int CLIENT_LOGOUT = 1002;

	private boolean isIMLogin = false;
	private static Handler mHandler = null;

	private static long LOGIN_OUT_TIME = 0;

	@Override
	public void doInit() {
		AVOSCloud.initialize(APPDataBridge.getContext(), IMConstants.LEAN_APPID, IMConstants.LEAN_CLIENT_KEY);
		AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, new NewChatMessageHandler());
		AVIMClient.setClientEventHandler(new ClientEventHandler());
		FileLog.e("do init.");
	}

	private void clientLogin(String uid, long time) {
		mHandler = getHandler(CLIENT_LOGIN);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(CLIENT_LOGIN, new LoginoutInfo(uid, time)), 500);
	}

	private void clientLogout(long time) {
		mHandler = getHandler(CLIENT_LOGOUT);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(CLIENT_LOGOUT, new LoginoutInfo("", time)), 500);
	}

	private final String TAG = "IMMainLeanIM";

	private Handler getHandler(int type) {
		if (mHandler != null) {
			if (type == CLIENT_LOGIN) {
				mHandler.removeMessages(CLIENT_LOGIN);
			} else if (type == CLIENT_LOGOUT) {
				mHandler.removeMessages(CLIENT_LOGOUT);
			}
			return mHandler;
		} else {
			return new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case CLIENT_LOGIN:
						LoginoutInfo info = (LoginoutInfo) msg.obj;
						Log.d(TAG, info.getuId() + " login");
						doLogin(info.getuId(), info.getStartTime());
						break;
					case CLIENT_LOGOUT:
						Log.d(TAG, "client loginout");
						info = (LoginoutInfo) msg.obj;
						doLogout(info.getStartTime());
						break;

					default:
						break;
					}
				}
			};
		}
	}

	@Override
	public void login() {

		final String uId = APPDataBridge.getUserId();
		if (TextUtils.isEmpty(uId)) {
			Log.e(TAG, " login fail, uid is null");
			FileLog.e(uId + " login fail, uid is null");
		} else {
			LOGIN_OUT_TIME = System.currentTimeMillis();
			doLogin(uId, LOGIN_OUT_TIME);
		}
	}

	public void doLogin(final String uId, final long time) {
		Log.e(TAG, uId + " login start");
		FileLog.e(uId + " login start");
		imClient = null;
		imClient = AVIMClient.getInstance(uId);
		FileLog.e(imClient.toString());
		imClient.open(new AVIMClientCallback() {
			@Override
			public void done(AVIMClient client, AVException e) {
				if (e != null) {
					Log.e(TAG, uId + " login fail:" + e.getMessage());
					FileLog.e(uId + " login fail:" + e.getMessage());
					if (LOGIN_OUT_TIME == time) {
						isIMLogin = false;
						clientLogin(uId, time);
					}
				} else {
					Log.e(TAG, uId + " login success, time " + (System.currentTimeMillis() - time));
					FileLog.e(uId + " login success, time " + (System.currentTimeMillis() - time));
					if (LOGIN_OUT_TIME == time) {
						isIMLogin = true;
						imClient = client;
						// 启动时候显示未读消息数量
						updateUnreadCount();
					}
				}
			}
		});
	}

	@Override
	public void logout() {
		LOGIN_OUT_TIME = System.currentTimeMillis();
		doLogout(LOGIN_OUT_TIME);
	}

	public void doLogout(final long time) {
		if (imClient != null) {
			Log.e(TAG, " logout start ");
			FileLog.e(" logout start ");
			imClient.close(new AVIMClientCallback() {
				@Override
				public void done(AVIMClient client, AVException e) {
					if (e != null) {
						Log.e(TAG, client.getClientId() + " logout fail:" + e.getMessage());
						FileLog.e(client.getClientId() + " logout fail:" + e.getMessage());
						if (LOGIN_OUT_TIME == time) {
							clientLogout(time);
						}
					} else {
						Log.e(TAG, client.getClientId() + " logout success!");
						FileLog.e(client.getClientId() + " logout success!");
						if (LOGIN_OUT_TIME == time) {
							isIMLogin = false;
							imClient = null;
							mConversation = null;
						}
					}
				}
			});
		}
	}

	@Override
	public void onRecieveNewMsg(ChatMessage chatMsg) {

	}

	@Override
	public void sendMsg(final ChatMessage chatMsg, final MessageSendCallBack callBack) {
		boolean isNetConnect = NetworkUtils.isNetworkConnected();
		if (!isNetConnect || !isIMLogin) {
			callBack.onFailure();
		} else {

			// 判断会话的id是否为空
			String convId = chatMsg.getConvId();
			String curConvId = mConversation == null ? "" : mConversation.getConversationId();
			if (TextUtils.isEmpty(convId) || !curConvId.equals(convId)) {

				List<String> userList = new ArrayList<String>();
				userList.add(chatMsg.getFrom());
				userList.add(chatMsg.getTo());

				AVIMConversationQuery convQuery = imClient.getQuery();
				convQuery.containsMembers(userList);
				convQuery.limit(1);
				convQuery.orderByDescending("createdAt");
				convQuery.findInBackground(new AVIMConversationQueryCallback() {
					@Override
					public void done(List<AVIMConversation> convList, AVException e) {
						if (e != null) {
							FileLog.e("getconversation from net fail : " + e.getMessage());
							Log.e(TAG, "getconversation from net fail : " + e.getMessage());
							callBack.onFailure();
							doLogout(LOGIN_OUT_TIME);
						} else if (convList.size() > 0) {
							mConversation = convList.get(0);
							sendChatMsg(chatMsg, callBack);
						} else {
							mConversation = null;
							List<String> clientIds = new ArrayList<String>();
							clientIds.add(chatMsg.getFrom());
							clientIds.add(chatMsg.getTo());

							if (isIMLogin) {
								imClient.createConversation(clientIds, null, new AVIMConversationCreatedCallback() {
									@Override
									public void done(AVIMConversation conv, AVException e) {
										if (e != null) {
											FileLog.e("create conversation fail " + e.getMessage());
											callBack.onFailure();
										} else {
											FileLog.e("create conversation sucess");
											// 缓存conversation数据
											mConversation = conv;
											sendChatMsg(chatMsg, callBack);
										}
									}
								});
							} else {
								callBack.onFailure();
							}
						}
					}
				});
			} else {
				sendChatMsg(chatMsg, callBack);
			}
		}

	}

	private void sendChatMsg(final ChatMessage chatMsg, final MessageSendCallBack callBack) {
		AVIMTypedMessage message = null;
		switch (chatMsg.getMessageType()) {
		case text:
			AVIMTextMessage textMessage = new AVIMTextMessage();
			textMessage.setText(chatMsg.getContent());
			Map<String, Object> attrs = new HashMap<String, Object>();
			attrs.put(IMConstants.USER_NAME_KEY, chatMsg.getFromName());
			attrs.put(IMConstants.USER_AVATAR_KEY, chatMsg.getFromAvatar());
			textMessage.setAttrs(attrs);
			message = textMessage;
			break;
		default:
			break;
		}

		final AVIMTypedMessage finalMsg = message;
		mConversation.sendMessage(message, new AVIMConversationCallback() {
			@Override
			public void done(AVException e) {
				if (e != null) {
					FileLog.e("send fail " + e.getMessage());
					Log.e(TAG, "send fail " + e.getMessage());
					callBack.onFailure();
					mConversation = null;
				} else {
					callBack.onSuccess(AVIMTypedMessageParser.parseToChatMessage(finalMsg,
							chatMsg.getTo()));
				}
			}
		});
	}
}

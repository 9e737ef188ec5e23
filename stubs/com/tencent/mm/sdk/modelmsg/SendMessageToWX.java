/*
 * Stand-in for the WeChat SDK's SendMessageToWX: a share to a WeChat chat or to Moments, as the Umeng
 * social stand-in sends it for the WEIXIN / WEIXIN_CIRCLE targets. The shared text and image stay
 * with the Umeng stand-in; only the target scene travels here. Own code; replaces the real WeChat
 * SDK, which is not in the build.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		/** a chat */
		public static final int WXSceneSession = 0;
		/** Moments (朋友圈) */
		public static final int WXSceneTimeline = 1;

		public int scene;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
		}
	}

	public static class Resp extends BaseResp {
		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
		}
	}
}

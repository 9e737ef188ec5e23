/*
 * Stand-in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes. Own code, written from the
 * app's callers; replaces the real WeChat SDK and the WeChat app, neither of which is on the machine.
 *
 * With no WeChat app, every request is answered as the user cancelling it (errCode ERR_USER_CANCEL):
 * sendReq starts the app's own callback activity the way WeChat does, an explicit Intent (flag
 * NEW_TASK) for <package>.wxapi.WXEntryActivity (SendAuth, SendMessageToWX) or
 * <package>.wxapi.WXPayEntryActivity (PayReq), whose extras are the response's toBundle. That
 * activity's handleIntent reads the response back and hands it to its IWXAPIEventHandler.onResp.
 * The response keeps the request's transaction, SendAuth's state, PayReq's prepayId and extData.
 *
 * Only a test's own call changes the next answer (each setter counts for one request of its kind):
 * answerNextAuthWith(code) makes the next SendAuth answer ERR_OK with that code, answerNextPayAsPaid()
 * the next PayReq ERR_OK (paid), answerNextShareAsSent() the next SendMessageToWX ERR_OK.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static String nextAuthCode;
	private static boolean nextPaid;
	private static boolean nextShareSent;

	/** test only: the next sign-in request is agreed to and answered with this code */
	public static void answerNextAuthWith(String code) {
		nextAuthCode = code;
	}

	/** test only: the next pay request is paid */
	public static void answerNextPayAsPaid() {
		nextPaid = true;
	}

	/** test only: the next share request is sent */
	public static void answerNextShareAsSent() {
		nextShareSent = true;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	private WXAPIFactory() {
	}

	private static class WXApi implements IWXAPI {
		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		/** no WeChat app to register with; the app id plays no part in the answers */
		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			BaseResp resp;
			String entry;
			if (req instanceof SendAuth.Req) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.state = ((SendAuth.Req) req).state;
				if (nextAuthCode != null) {
					auth.errCode = BaseResp.ErrCode.ERR_OK;
					auth.code = nextAuthCode;
					nextAuthCode = null;
				} else {
					auth.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
				}
				resp = auth;
				entry = ".wxapi.WXEntryActivity";
			} else if (req instanceof SendMessageToWX.Req) {
				resp = new SendMessageToWX.Resp();
				resp.errCode = nextShareSent ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
				nextShareSent = false;
				entry = ".wxapi.WXEntryActivity";
			} else if (req instanceof PayReq) {
				PayResp pay = new PayResp();
				pay.prepayId = ((PayReq) req).prepayId;
				pay.extData = ((PayReq) req).extData;
				pay.errCode = nextPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
				nextPaid = false;
				resp = pay;
				entry = ".wxapi.WXPayEntryActivity";
			} else {
				return false;
			}
			resp.transaction = req.transaction;
			Bundle bundle = new Bundle();
			resp.toBundle(bundle);
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + entry);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle bundle = intent == null ? null : intent.getExtras();
			if (bundle == null || !bundle.containsKey("_wxapi_command_type"))
				return false;
			BaseResp resp;
			switch (bundle.getInt("_wxapi_command_type")) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				resp = new SendAuth.Resp();
				break;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				resp = new SendMessageToWX.Resp();
				break;
			case ConstantsAPI.COMMAND_PAY_BY_WX:
				resp = new PayResp();
				break;
			default:
				return false;
			}
			resp.fromBundle(bundle);
			handler.onResp(resp);
			return true;
		}
	}
}

/*
 * Handles WeChat SDK responses for both login and sharing, chosen by the shared static flag
 * LoginActivity.logincode, where 1 means login. onCreate passes the launching intent to the API,
 * which calls onResp. A login stores the auth code, while a share shows a toast and signals the
 * postcard result screen's handler. The activity then finishes.
 */
package com.drarilia.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import com.drarilia.common.Messages;
import com.drarilia.ui.login.LoginActivity;
import com.drarilia.ui.postcard.PostcardResultActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity implements
		IWXAPIEventHandler {

	private IWXAPI api;
	/**
	 * Static, so the auth code outlives this activity.
	 */
	public static String code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * 微信登陆及分享回调函数
	 * 
	 */
	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		// Casts the response to SendAuth.Resp and keeps the code only if it is non-null and
		// errCode is 0.
		if (LoginActivity.logincode == 1) {
			if (((SendAuth.Resp) resp).code != null && resp.errCode == 0)
				code = ((SendAuth.Resp) resp).code;
			else {
				result = Messages.MINE_AUTHORIZA_CANEL;
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			}
		} else {
			// Handler messages are 0 for success, 1 for user cancel, and 2 for denied or any other
			// error; denied and other errors show no toast.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = Messages.MINE_SHARED_SUCCESS;
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
				if (PostcardResultActivity.SharedHandler != null) {
					PostcardResultActivity.SharedHandler.sendEmptyMessage(0);
				}
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = Messages.MINE_SHARED_BE_STOP;
				if (PostcardResultActivity.SharedHandler != null) {
					PostcardResultActivity.SharedHandler.sendEmptyMessage(2);
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = Messages.MINE_SHARED_CANEL;
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
				if (PostcardResultActivity.SharedHandler != null) {
					PostcardResultActivity.SharedHandler.sendEmptyMessage(1);
				}
				break;
			default:
				result = Messages.MINE_STOP_UNKNOW;
				if (PostcardResultActivity.SharedHandler != null) {
					PostcardResultActivity.SharedHandler.sendEmptyMessage(2);
				}
				break;
			}
		}
		// Reset so the next response counts as a share unless login sets the flag to 1 again.
		LoginActivity.logincode = 0;
		finish();
	}

}

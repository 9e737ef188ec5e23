/*
 * Stand-in for the WeChat SDK's BaseResp: the answer WeChat hands back to the app's callback
 * activity. It travels in the extras of the Intent that starts that activity (toBundle / fromBundle)
 * and IWXAPI.handleIntent turns it back into a response. Own code; replaces the real WeChat SDK,
 * which is not in the build.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String transaction;

	/** one of ConstantsAPI.COMMAND_* */
	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("_wxapi_command_type", getType());
		bundle.putInt("_wxapi_baseresp_errcode", errCode);
		bundle.putString("_wxapi_baseresp_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_wxapi_baseresp_errcode");
		transaction = bundle.getString("_wxapi_baseresp_transaction");
	}
}

/*
 * Stand-in for the WeChat SDK's PayResp: the answer to a PayReq. In the bundle the prepay id is
 * "_wxapi_payresp_prepayid" (read by the app's WXPayEntryActivity) and the request's extData
 * "_wxapi_payresp_extdata". Own code; replaces the real WeChat SDK, which is not in the build.
 */
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public String prepayId;
	public String extData;

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}

	@Override
	public void toBundle(Bundle bundle) {
		super.toBundle(bundle);
		bundle.putString("_wxapi_payresp_prepayid", prepayId);
		bundle.putString("_wxapi_payresp_extdata", extData);
	}

	@Override
	public void fromBundle(Bundle bundle) {
		super.fromBundle(bundle);
		prepayId = bundle.getString("_wxapi_payresp_prepayid");
		extData = bundle.getString("_wxapi_payresp_extdata");
	}
}

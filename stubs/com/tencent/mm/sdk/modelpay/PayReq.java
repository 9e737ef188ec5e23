/*
 * Stand-in for the WeChat SDK's PayReq: a WeChat Pay request for a prepay id the merchant obtained
 * beforehand. Own code; replaces the real WeChat SDK, which is not in the build.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	/** free text of the app, handed back unchanged in PayResp.extData */
	public String extData;

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}

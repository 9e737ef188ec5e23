/*
 * Receives WeChat Pay results and routes a successful payment to whichever screen started it,
 * matched by prepay id against static fields of AlipayActivity and CommonContentActivity. onCreate
 * and onNewIntent both pass the intent to the API, which calls onResp. Failures show a toast, and
 * responses of other types are ignored before the activity finishes.
 */
package com.drarilia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.drarilia.R;
import com.drarilia.ui.common.CommonContentActivity;
import com.drarilia.ui.my.AlipayActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yj.util.ToastUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	// 微信支付返回结果
	public static final int WX_PAYRESULT = 10000;
	// 微信支付成功
	public static final int WX_PAY_SUCCESS = 10001;
	// 微信支付失败
	public static final int WX_PAY_FAIL = 10002;

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_result);

		api = WXAPIFactory
				.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current, since the activity can be reused with a new intent
		// instead of being recreated.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
				Bundle bundle = new Bundle();
				resp.toBundle(bundle);
				String orderid = bundle.getString("_wxapi_payresp_prepayid");
				if (orderid.equals(AlipayActivity.prepareId)) {
					if (AlipayActivity.wxHandler != null) {
						Message message = AlipayActivity.wxHandler
								.obtainMessage();
						message.what = WX_PAYRESULT;
						message.arg1 = WX_PAY_SUCCESS;
						// arg2 is the integer in the payment's extData divided by 100 with integer
						// division; for example, 2550 gives 25.
						message.arg2 = Integer.parseInt(bundle.getString("_wxapi_payresp_extdata")) / 100;
						AlipayActivity.wxHandler.sendMessage(message);
					}
				} else if (orderid.equals(CommonContentActivity.prepareId)) {
					if (CommonContentActivity.handler != null) {
						Message message = CommonContentActivity.handler
								.obtainMessage();
						// CommonContentActivity gets what 1001 and arg1 1 rather than the
						// constants above.
						message.what = 1001;
						message.arg1 = 1;
						CommonContentActivity.handler.sendMessage(message);
					}
				} else {
					// A prepay id that matches neither screen returns without calling finish.
					return;
				}

			} else {
				ToastUtils.show("\u652f\u4ed8\u5931\u8d25\u8bf7\u91cd\u8bd5");
			}
		}
		finish();
	}
}

package com.drarilia.ui.my.payutil.wx;

import android.app.Activity;

import com.drarilia.ui.common.CommonContentActivity;
import com.drarilia.ui.my.AlipayActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Random;

/**
 * 微信支付. The answer comes back to wxapi.WXPayEntryActivity, which tells the paying screen by the
 * prepay id: toPay stores it in AlipayActivity.prepareId (PayType.myAccent, recharge) or
 * CommonContentActivity.prepareId (PayType.reward, a help's reward). The amount in fen goes in
 * extData, which WeChat hands back unchanged.
 * <p>
 * A prepay id comes from WeChat Pay's order service for the merchant's account, asked with the
 * merchant key; neither that service, the key, nor an endpoint of the app's server for it is in the
 * app. So the prepay id is made here, a local id, and the request is not signed. The ids are
 * placeholders, the app id the one WXPayEntryActivity uses.
 */
public class WXUtil {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";

	public enum PayType {
		/** 充值 */
		myAccent,
		/** 悬赏 */
		reward
	}

	private IWXAPI api;

	public WXUtil(Activity activity) {
		api = WXAPIFactory.createWXAPI(activity, APP_ID);
		api.registerApp(APP_ID);
	}

	public void toPay(PayType type, int totalFen) {
		Random random = new Random();
		String prepayId = "wx" + System.currentTimeMillis() + (random.nextInt(9000) + 1000);
		if (type == PayType.myAccent) {
			AlipayActivity.prepareId = prepayId;
		} else {
			CommonContentActivity.prepareId = prepayId;
		}
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = PARTNER_ID;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = Long.toHexString(random.nextLong());
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.extData = String.valueOf(totalFen);
		api.sendReq(req);
	}
}

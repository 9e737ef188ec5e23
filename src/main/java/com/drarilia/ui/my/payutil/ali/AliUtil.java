package com.drarilia.ui.my.payutil.ali;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝支付. Callers get their answers on their Handler: what 2 with the order number (obj), what 1
 * with Alipay's raw result string (obj), which PayResult reads.
 * <p>
 * No endpoint for an order number exists in the app, so the order number is made here (time of day
 * plus a random part). The order string is the old mobile-securitypay one; the partner and seller ids
 * are placeholders, and it is not signed: signing needs the merchant's RSA private key, which is not in
 * the app (nor is a notify endpoint on the server).
 */
public class AliUtil {
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";

	public AliUtil() {
	}

	/**
	 * 获取订单号
	 */
	public void getOrderNum(Handler handler, Activity activity) {
		String orderNum = new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date())
				+ (new Random().nextInt(9000) + 1000);
		handler.obtainMessage(2, orderNum).sendToTarget();
	}

	/**
	 * 支付: Alipay's pay blocks, so it runs on its own thread.
	 */
	public void pay(int yuan, final Handler handler, final Activity activity, String orderNum) {
		final String orderInfo = getOrderInfo(yuan, orderNum);
		new Thread(new Runnable() {
			public void run() {
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(orderInfo);
				handler.obtainMessage(1, result).sendToTarget();
			}
		}).start();
	}

	private String getOrderInfo(int yuan, String orderNum) {
		String orderInfo = "partner=\"" + PARTNER + "\"";
		orderInfo += "&seller_id=\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=\"" + orderNum + "\"";
		orderInfo += "&subject=\"哒哒旅行\"";
		orderInfo += "&body=\"哒哒旅行支付\"";
		orderInfo += "&total_fee=\"" + yuan + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		return orderInfo;
	}
}

package com.drarilia.ui.my.payutil.ali;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回结果: resultStatus={9000};memo={...};result={...}. resultStatus "9000" is paid, "8000"
 * waiting for confirmation, anything else not paid; result is the paid order string (with
 * total_fee="N"). Alipay's memo (a text for the user) is not read by the app. A value that is not in
 * the string stays null.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;
		Matcher m = Pattern.compile("(resultStatus|result)=\\{(.*?)\\}(?=;|$)", Pattern.DOTALL).matcher(rawResult);
		while (m.find()) {
			if ("resultStatus".equals(m.group(1)))
				resultStatus = m.group(2);
			else
				result = m.group(2);
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}

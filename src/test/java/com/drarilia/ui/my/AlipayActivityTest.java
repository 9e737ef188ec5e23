/*
 * Drives the recharge screen through both payment routes for a freshly logged-in user, with the
 * screen built by Robolectric. The pay_type extra picks the route. "ali" answers through a popup
 * whose title, detail and close behaviour the tests read. "weixin" hands off to WXPayEntryActivity
 * and reports through toasts. Each route is run once unpaid and then again after the matching
 * answerNext call, so the first attempt shows failure and the second shows success. A zero or
 * missing amount must stop before any popup opens or any screen starts.
 */
package com.drarilia.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.drarilia.AppTestCase;
import com.drarilia.R;
import com.drarilia.common.Messages;
import com.drarilia.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AlipayActivityTest extends AppTestCase {

	/**
	 * Logs in a new user before building the screen, so the login is in place when setup() runs
	 * the activity's start-up; the extra carries the payment route.
	 */
	private static AlipayActivity open(String payType) {
		loginAs(newUser("充值人"));
		return Robolectric.buildActivity(AlipayActivity.class, new Intent().putExtra("pay_type", payType)).setup()
				.get();
	}

	private static String popText(PopupWindow pop, int id) {
		return ((TextView) pop.getContentView().findViewById(id)).getText().toString();
	}

	/** runs the Alipay answer back on the main thread and returns the popup it opened */
	private static PopupWindow payByAlipay(AlipayActivity a) {
		// The Alipay answer arrives asynchronously, so the popup may not exist right after the
		// click; waitFor polls until the latest popup is both present and showing.
		a.findViewById(R.id.alipay_update).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Because the wait requires isShowing, the popup returned after a second payment is the
		// new one, not the failure popup closed earlier.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void alipayTileUnpaidShowsFailurePaidShowsAmountAndCloses() {
		AlipayActivity a = open("ali");
		assertEquals("支付宝充值", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// Picks the 20 preset, which is the amount the success detail is formatted with below.
		a.findViewById(R.id.withdraw_20).performClick();

		PopupWindow fail = payByAlipay(a);
		assertEquals(a.getString(R.string.pay_fail_title), popText(fail, R.id.alipay_pop_title));
		fail.getContentView().findViewById(R.id.alipay_pop_close).performClick();
		// Closing the failure popup leaves the screen open, so the user can pay again.
		assertFalse(a.isFinishing());

		// Only the next answer reports paid, so this call must come just before the second
		// payment.
		PayTask.answerNextAsPaid();
		PopupWindow paid = payByAlipay(a);
		assertEquals(a.getString(R.string.pay_success_title), popText(paid, R.id.alipay_pop_title));
		assertEquals(String.format(a.getString(R.string.pay_success_detail), "20"), popText(paid, R.id.alipay_pop_detail));
		paid.getContentView().findViewById(R.id.alipay_pop_close).performClick();
		// Closing the success popup, unlike the failure one, finishes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void weixinTypedAmountUnpaidToastsFailurePaidToastsRecharge() {
		AlipayActivity a = open("weixin");
		EditText custom = (EditText) a.findViewById(R.id.alipay_custom);
		// The box is focused before typing, and the success toast later names 30, so the typed
		// amount is what gets charged rather than a preset.
		custom.requestFocus();
		custom.setText("30");

		a.findViewById(R.id.alipay_update).performClick();
		// The WeChat route starts WXPayEntryActivity instead of showing a popup; that same intent
		// is used to build the entry screen, so it sees the extras that were sent.
		Intent answer = shadowOf(a).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// After handling the unpaid answer the entry screen finishes at once, and the failure
		// toast is checked after that.
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
		assertEquals("支付失败请重试", ShadowToast.getTextOfLatestToast());

		WXAPIFactory.answerNextPayAsPaid();
		a.findViewById(R.id.alipay_update).performClick();
		Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		// settle lets the paid answer's work run before the toast is read; that toast names the 30
		// yuan amount typed above.
		settle();
		assertEquals("您的30元充值券已经充值成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void zeroAmountShowsPay0AndPaysNothing() {
		AlipayActivity a = open("ali");
		EditText custom = (EditText) a.findViewById(R.id.alipay_custom);
		custom.requestFocus();
		// An amount of 0 must be refused before any Alipay call: the PAY_0 toast shows and no
		// popup is ever created.
		custom.setText("0");
		a.findViewById(R.id.alipay_update).performClick();
		settle();
		assertEquals(Messages.PAY_0, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		// WeChat with no preset chosen and the box empty
		ShadowToast.reset();
		AlipayActivity wx = open("weixin");
		wx.findViewById(R.id.alipay_update).performClick();
		assertEquals(Messages.PAY_0, ShadowToast.getTextOfLatestToast());
		// With no preset chosen and an empty box, the amount counts as zero, so no WeChat screen
		// is started.
		assertNull(shadowOf(wx).getNextStartedActivity());
	}
}

/*
 * Tests the Alipay withdrawal path. The withdraw screen's Alipay entry starts the detail form with
 * withdraw_type ali, where an account, a name and an amount are entered and submitted. The
 * server's answer comes back as a toast. balance reads u_cash from the server, formatted with two
 * decimals.
 */
package com.drarilia.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.drarilia.AppTestCase;
import com.drarilia.R;
import com.drarilia.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WithdrawActivityTest extends AppTestCase {

	private static String balance(UserModel user) {
		return api("/api/help/get_cash_subsidy", "u_id", user.getU_id()).getAsJsonObject("data").get("u_cash")
				.getAsString();
	}

	/** opens the Alipay withdraw form the way the withdraw screen does */
	private static WithDrawDetailActivity openAliForm() {
		WithdrawActivity w = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
		w.findViewById(R.id.withdraw_ali).performClick();
		Intent form = shadowOf(w).getNextStartedActivity();
		assertEquals(WithDrawDetailActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("ali", form.getStringExtra("withdraw_type"));
		return Robolectric.buildActivity(WithDrawDetailActivity.class, form).setup().get();
	}

	private static void fill(WithDrawDetailActivity a, String account, String name) {
		((EditText) a.findViewById(R.id.withdraw_detail_ali_account_et)).setText(account);
		((EditText) a.findViewById(R.id.withdraw_detail_ali_name_et)).setText(name);
	}

	/** submits and waits for the server's answer, shown as a toast */
	private static String submit(WithDrawDetailActivity a) {
		// Resetting first makes the wait below see only this submit's toast, not one left from an
		// earlier submit.
		ShadowToast.reset();
		a.findViewById(R.id.withdraw_detail_get).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void withdrawsFiftyToAlipayFromTheBalance() {
		UserModel me = newUser("提现人");
		loginAs(me);
		// With 60 in cash, withdrawing 50 leaves 60 − 50 = 10, read back as 10.00.
		server.addCash(me.getU_id(), 60);
		WithDrawDetailActivity a = openAliForm();
		fill(a, "li.ming-t@mail.example.com", "张三");
		a.findViewById(R.id.withdraw_50).performClick();

		assertEquals("提现申请已提交，50元将转入账户li.ming-t@mail.example.com", submit(a));
		assertEquals("10.00", balance(me));
	}

	@Test
	public void emptyOrMalformedAccountSendsNothingAndTooMuchIsRefused() {
		UserModel me = newUser("没钱");
		loginAs(me);
		server.addCash(me.getU_id(), 60);
		WithDrawDetailActivity a = openAliForm();
		a.findViewById(R.id.withdraw_50).performClick();

		// All refusals use the same form, so a refused submit must not block the next one.
		fill(a, "", "张三");
		assertEquals("账号和姓名不能为空", submit(a));
		fill(a, "13800000000", "");
		assertEquals("账号和姓名不能为空", submit(a));
		// Seven digits fail the account format, while the eleven-digit number used below passes
		// it, so the later refusal comes from the amount.
		fill(a, "1380000", "张三");
		assertEquals("请正确填写账号", submit(a));
		// Pending work is let finish before the balance is read, showing that none of the refused
		// submits took money.
		settle();
		assertEquals("60.00", balance(me));

		fill(a, "13800000000", "张三");
		a.findViewById(R.id.withdraw_100).performClick();
		// 100 exceeds the 60 balance, so the server refuses and states the current balance.
		assertEquals("余额不足，当前余额60.00元", submit(a));
		assertEquals("60.00", balance(me));
	}
}

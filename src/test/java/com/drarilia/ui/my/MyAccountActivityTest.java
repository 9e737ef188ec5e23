/*
 * Checks that the account screen shows the logged-in user's server cash with two decimals, fetches
 * it again on resume, and that its three rows open recharge (with the matching pay_type) or
 * withdraw.
 */
package com.drarilia.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.drarilia.AppTestCase;
import com.drarilia.R;
import com.drarilia.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MyAccountActivityTest extends AppTestCase {

	@Test
	public void showsBalanceRefreshedOnResumeAndOpensPayAndWithdraw() {
		UserModel me = newUser("有钱人");
		loginAs(me);
		server.addCash(me.getU_id(), 12.5);
		ActivityController<MyAccountActivity> c = Robolectric.buildActivity(MyAccountActivity.class).setup();
		MyAccountActivity a = c.get();
		TextView price = (TextView) a.findViewById(R.id.price);
		// 12.5 must show as "12.50"; the balance arrives asynchronously, so the test polls.
		waitFor(() -> "12.50".equals(price.getText().toString()));

		server.addCash(me.getU_id(), 7.5);
		// Pausing and resuming fetches the balance again: 12.5 plus 7.5 must now read 20.00
		// without rebuilding the screen.
		c.pause().resume();
		waitFor(() -> "20.00".equals(price.getText().toString()));

		a.findViewById(R.id.ali_layout).performClick();
		Intent ali = shadowOf(a).getNextStartedActivity();
		assertEquals(AlipayActivity.class.getName(), ali.getComponent().getClassName());
		assertEquals("ali", ali.getStringExtra("pay_type"));
		a.findViewById(R.id.weixin_layout).performClick();
		assertEquals("weixin", shadowOf(a).getNextStartedActivity().getStringExtra("pay_type"));
		a.findViewById(R.id.applycash).performClick();
		assertEquals(WithdrawActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}

package com.drarilia.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.Messages;
import com.drarilia.model.UserModel;
import com.drarilia.ui.help.HelpTestCase;
import com.drarilia.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Publishing a help with a reward: the "+" on the help page and its popups. */
public class HelpPublishTest extends HelpTestCase {

	private MainActivity main;
	private UserModel user;
	private View rewardPop;

	/** Logged in with this much cash on the help page, popup 1 filled in, popup 2 shown. */
	private void toReward(int cash, String description) {
		user = newUser("发布者");
		server.addCash(user.getU_id(), cash);
		loginAs(user);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitShown(() -> find(R.id.common_main_personal_list) != null
				&& ((ListView) find(R.id.common_main_personal_list)).getAdapter() != null);
		// the help page's guide, shown once the list is there
		PopupWindow guide = latestPopup();
		if (guide != null)
			guide.dismiss();

		find(R.id.common_content_add_fl).performClick();
		PopupWindow pop = latestPopup();
		assertTrue(pop.isShowing());
		View v = pop.getContentView();
		v.findViewById(R.id.addmomey).performClick();
		assertEquals(Messages.MAIN_CHOOSE_CITY, ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) v.findViewById(R.id.addlocation_list);
		waitShown(() -> grid.getChildCount() > 0);
		grid.getChildAt(0).findViewById(R.id.localname).performClick();
		v.findViewById(R.id.addmomey).performClick();
		assertEquals(Messages.MAIN_HELP_NULL, ShadowToast.getTextOfLatestToast());
		((EditText) v.findViewById(R.id.helpmsg)).setText(description);
		v.findViewById(R.id.addmomey).performClick();
		assertFalse(pop.isShowing());
		waitShown(() -> latestPopup() != pop && latestPopup().isShowing());
		rewardPop = latestPopup().getContentView();
		assertEquals("账户余额 " + cash + ".00￥", text(R.id.btn_next));
	}

	/** The main screen's content, where the help tab is. */
	private View find(int id) {
		return main.getLocalActivityManager().getActivity("content").findViewById(id);
	}

	private String text(int id) {
		return ((TextView) rewardPop.findViewById(id)).getText().toString();
	}

	private void reward(String yuan) {
		((EditText) rewardPop.findViewById(R.id.xuanshang)).setText(yuan);
	}

	private void submit() {
		ShadowToast.reset();
		rewardPop.findViewById(R.id.subbtn).performClick();
	}

	/** Whether the server lists a help with this description. */
	private static boolean published(String description) {
		JsonArray list = api("/api/help/list_help_info", "uh_city", "0", "page", "1", "prepage", "100000")
				.getAsJsonObject("data").getAsJsonArray("list");
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).getAsJsonObject().get("uh_description").getAsString().equals(description))
				return true;
		return false;
	}

	private static int subsidyFor(UserModel u, int money) {
		JsonObject d = api("/api/help/get_cash_subsidy11", "u_id", u.getU_id()).getAsJsonObject("data");
		return Math.min(Math.round(money * Integer.parseInt(d.get("subsidy").getAsString()) / 100f),
				d.get("maxmoney").getAsInt());
	}

	@Test
	public void publishesFromBalanceAndShowsTheSuccessPopup() {
		toReward(100, "求一位周末的摄影搭子");
		reward("30");
		assertEquals("账户余额充足，使用余额支付", text(R.id.tips));
		int sys = subsidyFor(user, 30);
		assertEquals(sys + "", text(R.id.butie));
		submit();
		shownPublished("求一位周末的摄影搭子", 70);
		View succ = latestPopup().getContentView();
		assertEquals("求一位周末的摄影搭子", ((TextView) succ.findViewById(R.id.xuanshangtitle)).getText().toString());
		assertEquals((30 + sys) + "", ((TextView) succ.findViewById(R.id.xsjine)).getText().toString());
	}

	@Test
	public void unpaidAlipayOrWeChatPublishesNothing() {
		toReward(10, "求一张演唱会门票");
		reward("30");
		assertEquals("账户余额不足只能支付10.00元", text(R.id.tips));
		assertEquals("使用支付宝支付20元", text(R.id.alipay_txt));

		// Alipay is chosen for the shortfall; its cashier is left without paying
		submit();
		waitShown(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

		// WeChat Pay: the answer comes back to WXPayEntryActivity, unpaid
		rewardPop.findViewById(R.id.wxpay_btn).performClick();
		submit();
		deliverWeChatAnswer();
		assertEquals("支付失败请重试", ShadowToast.getTextOfLatestToast());

		settle();
		assertFalse(published("求一张演唱会门票"));
		assertEquals(10f, Float.parseFloat(cash(user)), 0.001f);
	}

	/** The WeChat answer the stand-in sent to the app, delivered. */
	private static void deliverWeChatAnswer() {
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (!WXPayEntryActivity.class.getName().equals(answer.getComponent().getClassName()))
			answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
	}

	/** The success popup is shown, the help is on the server and the reward is paid out of the balance. */
	private void shownPublished(String description, float cashLeft) {
		waitShown(() -> latestPopup().getContentView().findViewById(R.id.xsjine) != null);
		assertTrue(latestPopup().isShowing());
		assertTrue(published(description));
		assertEquals(cashLeft, Float.parseFloat(cash(user)), 0.001f);
	}

	// Paid: the payment service credits the server, as Alipay's and WeChat's notices do; the app publishes.

	@Test
	public void paidAlipayPublishes() {
		toReward(10, "求一本绝版的旅行手册");
		reward("30");
		PayTask.answerNextAsPaid();
		server.addCash(user.getU_id(), 20);
		submit();
		shownPublished("求一本绝版的旅行手册", 0);
		assertEquals("您已成功使用支付宝支付20元", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidWeChatPublishes() {
		toReward(10, "求帮忙排队买早点");
		reward("30");
		rewardPop.findViewById(R.id.wxpay_btn).performClick();
		WXAPIFactory.answerNextPayAsPaid();
		server.addCash(user.getU_id(), 20);
		submit();
		deliverWeChatAnswer();
		shownPublished("求帮忙排队买早点", 0);
	}

	@Test
	public void serverCode5ShowsTheFailPopup() {
		toReward(30, "求帮忙照看两天猫");
		reward("30");
		assertEquals("账户余额充足，使用余额支付", text(R.id.tips));
		// the balance is spent elsewhere before the reward is confirmed
		api("/api/help/publish_help", "uh_city", areas().get(0)[0], "u_id", user.getU_id(), "uh_description",
				"另一台设备上的求助", "uh_money", "30");
		submit();
		waitShown(() -> latestPopup().getContentView().findViewById(R.id.xsjine) == null
				&& latestPopup().getContentView().findViewById(R.id.closepop) != null);
		assertTrue(latestPopup().isShowing());
		assertFalse(published("求帮忙照看两天猫"));
	}
}

/*
 * Covers sign-in through WeChat, QQ and Weibo. WeChat works in two steps: the button starts
 * WXEntryActivity, which stores the answered code in its static code field and finishes; the login
 * screen then picks the code up when it resumes, clears it and signs in. QQ signs in straight from
 * the answer queued on UMSocialService. assertGoneOnToMain is the shared success check. The cancel
 * test shows each button toasting MINE_AUTHORIZA_CANEL when no answer was queued beforehand.
 */
package com.drarilia.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drarilia.AppTestCase;
import com.drarilia.R;
import com.drarilia.common.Messages;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.common.MainActivity;
import com.drarilia.util.UserUtil;
import com.drarilia.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ThirdPartyLoginTest extends AppTestCase {

	/** WeChat answers into WXEntryActivity, which the login screen started through WXapi.sendReq */
	private static WXEntryActivity weChatAnswer(LoginActivity login) {
		login.findViewById(R.id.btn_weixin).performClick();
		// The answer arrives as the next activity started by the login screen.
		Intent answer = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
	}

	private static void assertGoneOnToMain(LoginActivity login) {
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertFalse(UserUtil.getLoginUID().isEmpty());
		assertEquals("1", UserSPManager.getVlaueByKey(UserSPManager.ISTHIRDLOGIN));
	}

	@Test
	public void weChatCodeSignsInOnceAndIsCleared() {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		// Queues the code that the next WeChat authorization answers with.
		WXAPIFactory.answerNextAuthWith("wx-code-1");
		WXEntryActivity entry = weChatAnswer(c.get());
		assertTrue(entry.isFinishing());
		assertEquals("wx-code-1", WXEntryActivity.code);

		// Pausing and resuming is what makes the login screen read WXEntryActivity.code.
		c.pause().resume();
		// The code is null after the resume, so a later resume cannot sign in with it a second
		// time.
		assertNull(WXEntryActivity.code);
		assertGoneOnToMain(c.get());
		assertEquals("wx-code-1", UserSPManager.getVlaueByKey(UserSPManager.WEIXIN));
	}

	@Test
	public void qqIdentitySignsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		UMSocialService.answerNextAuthWith("qq-openid-1", "qq-token-1");
		login.findViewById(R.id.btn_qq).performClick();
		assertGoneOnToMain(login);
		assertEquals("qq-openid-1", UserSPManager.getVlaueByKey(UserSPManager.QQ));
		assertEquals("qq-token-1", UserSPManager.getVlaueByKey(UserSPManager.ACCESSKEY));
	}

	@Test
	public void cancelledSignInShowsCancelAndSignsNobodyIn() {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		assertTrue(weChatAnswer(login).isFinishing());
		assertEquals(Messages.MINE_AUTHORIZA_CANEL, ShadowToast.getTextOfLatestToast());
		// A cancelled answer leaves no code, so the resume below signs nobody in.
		assertNull(WXEntryActivity.code);
		c.pause().resume();

		login.findViewById(R.id.btn_weibo).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(Messages.MINE_AUTHORIZA_CANEL, ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.btn_qq).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals(Messages.MINE_AUTHORIZA_CANEL, ShadowToast.getTextOfLatestToast());
		// settle() runs before the final checks so that a late sign-in would have shown up.
		settle();
		assertFalse(login.isFinishing());
		assertEquals("", UserUtil.getLoginUID());
	}
}

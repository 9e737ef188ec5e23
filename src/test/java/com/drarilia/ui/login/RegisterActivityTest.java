/*
 * Covers the register screen against the test server. freshPhone() builds an 11-digit number
 * starting with 139 from the clock and a counter, so that runs rarely reuse a phone; fill() sets
 * the phone, code and password. The tests cover the code button's countdown and a register that
 * saves the new user. They also cover local refusals of a short phone or password, the server's
 * message for a wrong code, and a non-JSON reply that must leave the register button usable.
 */
package com.drarilia.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilia.AppTestCase;
import com.drarilia.R;
import com.drarilia.common.Messages;
import com.drarilia.sp.UserSPManager;
import com.drarilia.util.UserUtil;
import com.yj.http.HttpCacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

public class RegisterActivityTest extends AppTestCase {

	private static int count = 0;

	private static String freshPhone() {
		// Microseconds plus the counter, taken modulo 10^8 and zero-padded to eight digits:
		// 123456789012 µs with count 0 gives 56789012, so the phone is 13956789012; the counter
		// keeps calls in the same microsecond apart.
		return "139" + String.format("%08d", (System.nanoTime() / 1000 + count++) % 100000000);
	}

	private static void fill(RegisterActivity screen, String phone, String code, String password) {
		((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.et_code)).setText(code);
		((EditText) screen.findViewById(R.id.et_password)).setText(password);
	}

	@Test
	public void codeStartsCountdownAndRegisterSavesTheNewUser() {
		String phone = freshPhone();
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(screen, phone, "", "");
		TextView codeButton = (TextView) screen.findViewById(R.id.et_code_btn);
		codeButton.performClick();
		waitFor(() -> Messages.LOGIN_MSG_SENDED.equals(ShadowToast.getTextOfLatestToast()));
		// Right after the code is sent, the button shows the full countdown and refuses clicks.
		assertEquals("60秒", codeButton.getText().toString());
		assertFalse(codeButton.isClickable());

		fill(screen, phone, server.smsCode(phone), "secret1");
		screen.findViewById(R.id.btn_register).performClick();
		waitFor(screen::isFinishing);
		assertEquals(Messages.LOGIN_SUCCESS, ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(phone, UserSPManager.getVlaueByKey(UserSPManager.MOBLILE));
		assertEquals(UserUtil.getLoginUID(), JPushInterface.currentAlias());
		assertFalse(UserUtil.getLoginUID().isEmpty());

		// Advancing the main looper by 60 seconds runs the countdown to its end, which restores
		// the label and clickability.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", codeButton.getText().toString());
		assertTrue(codeButton.isClickable());
	}

	@Test
	public void wrongCodeShowsTheServersMessageAndBadInputSendsNothing() {
		String phone = freshPhone();
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// A seven-digit phone fails the length check before any request is made.
		fill(screen, "1380000", "", "");
		screen.findViewById(R.id.et_code_btn).performClick();
		settle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(Messages.LOGIN_WRITE_11_NUM, ShadowToast.getTextOfLatestToast());

		api("/api/user/get_sms_code", "mobile", phone);
		// Picks a code certain to differ from the real one.
		String wrong = server.smsCode(phone).equals("000000") ? "111111" : "000000";
		// The five-character password is refused locally first, so the wrong code is never sent
		// here.
		fill(screen, phone, wrong, "12345");
		screen.findViewById(R.id.btn_register).performClick();
		settle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(Messages.LOGIN_PASSWORD_HINT, ShadowToast.getTextOfLatestToast());

		fill(screen, phone, wrong, "secret1");
		screen.findViewById(R.id.btn_register).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		// The third toast is the message the server returned for the wrong code.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.findViewById(R.id.btn_register).isClickable());
		assertFalse(screen.isFinishing());
		assertEquals("", UserUtil.getLoginUID());
	}

	@Test
	public void registerCanBeTriedAgainAfterAReplyThatIsNotJson() {
		String phone = freshPhone();
		api("/api/user/get_sms_code", "mobile", phone);
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(screen, phone, server.smsCode(phone), "secret1");
		// outside /api/ the server answers with its HTML 404 page
		withApi(HttpCacheUtil.getApiBase() + "/nowhere", () -> {
			screen.findViewById(R.id.btn_register).performClick();
			assertFalse(screen.findViewById(R.id.btn_register).isClickable());
			waitFor(() -> screen.findViewById(R.id.btn_register).isClickable());
		});
		assertFalse(screen.isFinishing());
	}
}

/*
 * Exercises the password reset screen against the test server. fill() sets all four inputs at
 * once, and login() asks the server directly and returns its code field, which the assertions
 * treat as 0 when the login succeeds. One test requests a code through the screen, reads it back
 * from the server and resets the password. Another shows that a mismatched confirmation is caught
 * on the device. The last points the API at a path that answers with HTML and checks that the
 * reset button becomes clickable again.
 */
package com.drarilia.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.drarilia.AppTestCase;
import com.drarilia.R;
import com.drarilia.common.Messages;
import com.drarilia.model.UserModel;
import com.yj.http.HttpCacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgetPassActivityTest extends AppTestCase {

	private static void fill(ForgetPassActivity screen, String phone, String code, String password, String confirm) {
		((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.et_code)).setText(code);
		((EditText) screen.findViewById(R.id.et_password)).setText(password);
		((EditText) screen.findViewById(R.id.et_confirm_password)).setText(confirm);
	}

	private static int login(String mobile, String password) {
		return api("/api/user/login", "u_mobile", mobile, "u_login_pwd", password).get("code").getAsInt();
	}

	@Test
	public void resetWithCodeMakesTheNewPasswordTheOnlyOne() {
		UserModel user = newUser("小陈");
		ForgetPassActivity screen = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
		fill(screen, user.getU_mobile(), "", "", "");
		screen.findViewById(R.id.et_code_btn).performClick();
		// Waits on the toast rather than on the click, because the code request completes later.
		waitFor(() -> Messages.LOGIN_MSG_SENDED.equals(ShadowToast.getTextOfLatestToast()));

		// The code is read back from the test server, so nothing depends on an SMS being
		// delivered.
		fill(screen, user.getU_mobile(), server.smsCode(user.getU_mobile()), "newpass8", "newpass8");
		screen.findViewById(R.id.btn_register).performClick();
		waitFor(screen::isFinishing);
		assertEquals(Messages.LOGIN_TO_LOGIN, ShadowToast.getTextOfLatestToast());
		assertEquals(0, login(user.getU_mobile(), "newpass8"));
		// The old password secret1, which the login tests also use for users from newUser, must
		// now be refused.
		assertTrue(login(user.getU_mobile(), "secret1") != 0);
	}

	@Test
	public void mismatchedConfirmationSendsNothing() {
		UserModel user = newUser("小吴");
		// The code is requested through the API directly, so the screen's code button is not
		// needed.
		api("/api/user/get_sms_code", "mobile", user.getU_mobile());
		ForgetPassActivity screen = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
		fill(screen, user.getU_mobile(), server.smsCode(user.getU_mobile()), "newpass8", "newpass9");
		screen.findViewById(R.id.btn_register).performClick();
		settle();
		// Exactly one toast, the mismatch check, with no server reply following it.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(Messages.LOGIN_POSSWORD_NOMATCH, ShadowToast.getTextOfLatestToast());
		assertTrue(screen.findViewById(R.id.btn_register).isClickable());
		assertFalse(screen.isFinishing());
		assertEquals(0, login(user.getU_mobile(), "secret1"));
	}

	@Test
	public void resetCanBeTriedAgainAfterAReplyThatIsNotJson() {
		UserModel user = newUser("小周");
		api("/api/user/get_sms_code", "mobile", user.getU_mobile());
		ForgetPassActivity screen = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
		fill(screen, user.getU_mobile(), server.smsCode(user.getU_mobile()), "newpass8", "newpass8");
		// outside /api/ the server answers with its HTML 404 page
		withApi(HttpCacheUtil.getApiBase() + "/nowhere", () -> {
			screen.findViewById(R.id.btn_register).performClick();
			// The button is disabled as soon as the request goes out and must come back after the
			// non-JSON reply.
			assertFalse(screen.findViewById(R.id.btn_register).isClickable());
			waitFor(() -> screen.findViewById(R.id.btn_register).isClickable());
		});
		assertFalse(screen.isFinishing());
	}
}

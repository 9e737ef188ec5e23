/*
 * Checks the phone login screen; type() fills the phone and password and clicks login. The first
 * test reaches LoginAction through LoginActivity's for-result flow and seeds one stored postcard.
 * After a good login it expects the screen to finish OK, the user id to be saved, stored postcards
 * to be cleared and the push alias to be set. It also expects the chooser to move on to
 * MainActivity once it gets the result. The second test expects the server's refusal for a wrong
 * password, then one local toast per bad input with no request sent.
 */
package com.drarilia.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.drarilia.AppTestCase;
import com.drarilia.R;
import com.drarilia.common.Messages;
import com.drarilia.db.dao.PostcardDAO;
import com.drarilia.model.PostcardShowModel;
import com.drarilia.model.UserModel;
import com.drarilia.ui.common.MainActivity;
import com.drarilia.util.UserUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import cn.jpush.android.api.JPushInterface;

public class LoginActionTest extends AppTestCase {

	private static void type(LoginAction screen, String phone, String password) {
		((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.et_password)).setText(password);
		screen.findViewById(R.id.btn_login_pop).performClick();
	}

	@Test
	public void registeredUserLogsInAndGoesOnToMain() {
		UserModel user = newUser("小林");
		PostcardDAO dao = PostcardDAO.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		ArrayList<PostcardShowModel> cards = new ArrayList<PostcardShowModel>();
		// A postcard with only p_id is enough to leave a row for the login to clear.
		cards.add(new Gson().fromJson("{\"cardinfo\":{\"p_id\":\"7\"},\"commentlist\":[],\"diffinfo\":[]}",
				PostcardShowModel.class));
		dao.insertPostcardInfo(cards);

		LoginActivity chooser = Robolectric.buildActivity(LoginActivity.class).setup().get();
		chooser.findViewById(R.id.btn_login).performClick();
		IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
		// LoginAction is built from the intent the chooser started, as the app would do.
		LoginAction screen = Robolectric.buildActivity(LoginAction.class, started.intent).setup().get();
		type(screen, user.getU_mobile(), "secret1");
		waitFor(screen::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(user.getU_id(), UserUtil.getLoginUID());
		assertTrue(dao.getPostcard().isEmpty());
		assertEquals(user.getU_id(), JPushInterface.currentAlias());
		shadowOf(chooser).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertTrue(chooser.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordIsRefusedAndBadInputSendsNothing() {
		UserModel user = newUser("小周");
		LoginAction screen = Robolectric.buildActivity(LoginAction.class).setup().get();
		type(screen, user.getU_mobile(), "wrong99");
		// Exactly one toast: the server's refusal of the wrong password.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(Messages.LOGIN_PHONE_OR_PASSWORD_ERROR, ShadowToast.getTextOfLatestToast());

		// each check toasts once and the server is never asked (its answer would toast again)
		String[][] bad = { { "1234567", "secret1", Messages.LOGIN_PHONE_NEED_FORMAT },
				{ user.getU_mobile(), "12345", Messages.LOGIN_PASSWORD_IN_6_16 },
				{ user.getU_mobile(), "12345678901234567", Messages.LOGIN_PASSWORD_IN_6_16 } };
		// The running count proves each bad input toasts just once: 1 after the wrong password,
		// then 2, 3 and 4.
		for (int i = 0; i < bad.length; i++) {
			type(screen, bad[i][0], bad[i][1]);
			settle();
			assertEquals(2 + i, ShadowToast.shownToastCount());
			assertEquals(bad[i][2], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(screen.isFinishing());
		// An empty string, not null, means nobody is logged in.
		assertEquals("", UserUtil.getLoginUID());
	}
}

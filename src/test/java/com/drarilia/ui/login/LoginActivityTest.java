/*
 * Checks the login chooser. The phone-login and register buttons must start LoginAction and
 * RegisterActivity for result with the request codes asserted here. When a user is already logged
 * in, the chooser instead starts MainActivity and finishes during setup.
 */
package com.drarilia.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.drarilia.AppTestCase;
import com.drarilia.R;
import com.drarilia.ui.common.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class LoginActivityTest extends AppTestCase {

	@Test
	public void opensPhoneLoginAndRegisterForResultAndSkipsWhenLoggedIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login).performClick();
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(LoginAction.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(10032, started.requestCode);
		login.findViewById(R.id.btn_register).performClick();
		started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(10031, started.requestCode);

		// The login must be in place before the second chooser is built, because the check happens
		// while it is being set up.
		loginAs(newUser("阿青"));
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}

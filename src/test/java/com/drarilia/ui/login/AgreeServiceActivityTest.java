/*
 * Follows the terms link from the register screen to AgreeServiceActivity and back. The register
 * screen must start the terms screen for result with request code 994. The terms screen loads the
 * bundled agreement page and finishes with RESULT_OK when the next button is clicked. Feeding that
 * result back to the register screen switches the terms link's left drawable to the agreed image.
 */
package com.drarilia.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarilia.AppTestCase;
import com.drarilia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class AgreeServiceActivityTest extends AppTestCase {

	@Test
	public void agreeingReturnsOkAndRegisterShowsAgreed() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		TextView terms = (TextView) register.findViewById(R.id.register_service);
		terms.performClick();
		IntentForResult started = shadowOf(register).getNextStartedActivityForResult();
		assertEquals(AgreeServiceActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(994, started.requestCode);

		// Built from the captured intent, so the terms screen sees exactly what the register
		// screen sent.
		AgreeServiceActivity screen = Robolectric.buildActivity(AgreeServiceActivity.class, started.intent).setup()
				.get();
		WebView page = (WebView) screen.findViewById(R.id.webview);
		assertEquals("file:///android_asset/agreement.html", shadowOf(page).getLastLoadedUrl());
		assertEquals("服务条款", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		screen.findViewById(R.id.btn_next).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		// receiveResult matches the intent to the recorded start and delivers the result to the
		// register screen with that start's request code.
		shadowOf(register).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(R.drawable.agreed_hover,
				shadowOf(terms.getCompoundDrawables()[0]).getCreatedFromResId());
	}
}

/*
 * Tests the splash screen's routing after its delay, cancelling by back, preloading of cards from
 * the server into the local store, and the low-storage popup whose buttons either continue routing
 * or close the app.
 */
package com.drarilia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarilia.AppTestCase;
import com.drarilia.R;
import com.drarilia.common.GlobalData;
import com.drarilia.db.dao.PostcardDAO;
import com.drarilia.model.UserModel;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.common.MainActivity;
import com.drarilia.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

public class SplashActivityTest extends AppTestCase {

	/**
	 * Builds a fresh splash, lets 1500 ms of main-looper time pass for its delay, and returns the
	 * screen it started; since each call starts anew, preferences changed between calls change the
	 * route.
	 */
	private Intent routeAfterSplash() {
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(c.get().isFinishing());
		return shadowOf(c.get()).getNextStartedActivity();
	}

	@Test
	public void routesToGuideThenLoginThenMain() {
		// No first-open version goes to the guide; a stored version goes to login; a saved login
		// goes to the main screen.
		assertEquals(GuideManagerActivity.class.getName(), routeAfterSplash().getComponent().getClassName());

		UserSPManager.saveVlaueByKey(UserSPManager.ISFIRSTOPEN, GlobalData.APP_VERSION);
		assertEquals(LoginActivity.class.getName(), routeAfterSplash().getComponent().getClassName());

		loginAs(newUser("路人"));
		assertEquals(MainActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
	}

	@Test
	public void backWithinTheDelayOpensNothing() {
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		// Back is pressed before the delay ends; after destroy the delay's time passes and nothing
		// is started.
		c.get().onBackPressed();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void preloadsCardsFromServerIntoLocalStore() {
		UserModel author = newUser("寄件人");
		api("/api/postcard/add_postcard", "u_id", author.getU_id(), "imageinfostr",
				"splash_a.jpg,1700000000,116.40,39.90|splash_b.jpg,1700000100,,|");
		PostcardDAO dao = PostcardDAO.getInstance(RuntimeEnvironment.getApplication());
		// The store is emptied so the cards counted below come from this splash's preload.
		dao.cloearDB();
		loginAs(newUser("收件人"));

		Robolectric.buildActivity(SplashActivity.class).setup();
		// The preload is asynchronous, so the test waits for both cards of the one upload.
		waitFor(() -> dao.getPostcard().size() >= 2);
		assertEquals(author.getU_id(), dao.getPostcard().get(0).getU_id());
	}

	@Test
	public void lowStoragePopupIgnoreRoutesOnExitCloses() {
		// Storage registered with little available space, so the splash shows its popup instead of
		// routing.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		PopupWindow pop = splash.pop;
		assertTrue(((TextView) pop.getContentView().findViewById(R.id.common_update_text)).getText().toString()
				.contains("10MB"));
		// While the popup is up no screen has been started.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		((Button) pop.getContentView().findViewById(R.id.common_button_above)).performClick();
		// Ignoring the warning resumes the normal delay, after which the guide opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(GuideManagerActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// A second splash under the same low storage: its other button finishes it without
		// starting anything.
		SplashActivity other = Robolectric.buildActivity(SplashActivity.class).setup().get();
		((Button) other.pop.getContentView().findViewById(R.id.common_button_update))
				.performClick();
		assertTrue(other.isFinishing());
		assertEquals(null, shadowOf(other).getNextStartedActivity());
	}
}

/*
 * Checks the settings screen and the feedback screen. Each switch tap is stored locally in
 * UserSPManager and on the server, and the test polls for the local copy; the message switch maps
 * checked to "1" and unchecked to "2". The two rows open feedback and the store page. Feedback
 * refuses blank text with a toast and stays open; given real text, it thanks the user and
 * finishes.
 */
package com.drarilia.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.drarilia.AppTestCase;
import com.drarilia.R;
import com.drarilia.common.Messages;
import com.drarilia.model.UserModel;
import com.drarilia.sp.UserSPManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTestCase {

	@Test
	public void switchesAreSentAndStoredAndRowsOpenFeedbackAndMarket() {
		UserModel me = newUser("设置者");
		loginAs(me);
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CompoundButton message = (CompoundButton) a.findViewById(R.id.ismessage);
		CompoundButton guide = (CompoundButton) a.findViewById(R.id.isguide);
		// A new user starts with guide off, so the tap below turns it on and stores "1".
		assertFalse(guide.isChecked());

		guide.performClick();
		waitFor(() -> "1".equals(UserSPManager.getVlaueByKey(UserSPManager.U_IS_GUIDE)));
		message.performClick();
		// The message switch's starting state is not fixed here, so the expected value is read
		// after the tap.
		String now = message.isChecked() ? "1" : "2";
		waitFor(() -> now.equals(UserSPManager.getVlaueByKey(UserSPManager.UAPNSENABLE)));
		// The server copy of both switches must match the values stored locally.
		JsonObject onServer = api("/api/user/view_by_uid", "u_id", me.getU_id()).getAsJsonObject("data");
		assertEquals("1", onServer.get("u_is_guide").getAsString());
		assertEquals(now, onServer.get("u_is_apns_enable").getAsString());

		a.findViewById(R.id.feed_back).performClick();
		assertEquals(FeedBackActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.feed_value).performClick();
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The rating row opens the store page for the app's package through a market: URI.
		assertEquals("market://details?id=com.drarilia", market.getDataString());
	}

	@Test
	public void feedbackIsSentThankedAndClosedButNotWhenEmpty() {
		loginAs(newUser("反馈者"));
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText msg = (EditText) a.findViewById(R.id.feedmsg);

		// Text of only spaces counts as empty.
		msg.setText("  ");
		a.findViewById(R.id.sub_btn).performClick();
		assertEquals(Messages.MINE_HOVER_NULL, ShadowToast.getTextOfLatestToast());
		// settle lets any send that slipped through finish, so a finished screen would be caught
		// here.
		settle();
		assertFalse(a.isFinishing());

		msg.setText("希望能按城市找明信片");
		a.findViewById(R.id.sub_btn).performClick();
		// Finishing is asynchronous once the text is sent, so the test polls before reading the
		// thank-you toast.
		waitFor(a::isFinishing);
		assertEquals(Messages.MINE_THX_HOVER, ShadowToast.getTextOfLatestToast());
	}
}

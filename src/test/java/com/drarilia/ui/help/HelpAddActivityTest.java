/*
 * Robolectric tests for the screen that publishes or edits a help request. submit clears earlier
 * toasts and taps send, so the latest toast names the first check that failed. The tests fill the
 * area, description and amount one at a time to walk those checks in order before the test server
 * answers. open passes an uh_id extra only for editing, which makes the screen prefill from the
 * server.
 */
package com.drarilia.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.Messages;
import com.drarilia.model.UserModel;
import com.drarilia.ui.common.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HelpAddActivityTest extends HelpTestCase {

	private HelpAddActivity open(String uhId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HelpAddActivity.class);
		// Null opens an empty form for a new request.
		if (uhId != null)
			i.putExtra(HelpAddActivity.EXTRA_UH_ID, uhId);
		return Robolectric.buildActivity(HelpAddActivity.class, i).setup().get();
	}

	/** Picks the area in the location popup. */
	private static void pickArea(HelpAddActivity a, int index) {
		a.findViewById(R.id.location).performClick();
		PopupWindow pop = latestPopup();
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.locatgridview_pop);
		// The grid's rows come from a later areas answer, so the wait lasts until the wanted row
		// exists.
		waitShown(() -> grid.getChildCount() > index);
		grid.performItemClick(grid.getChildAt(index), index, index);
		assertFalse(pop.isShowing());
	}

	private static void submit(HelpAddActivity a) {
		// Without the reset, a toast from an earlier submit could be read as this one's.
		ShadowToast.reset();
		a.findViewById(R.id.subbtn).performClick();
	}

	private static JsonObject info(UserModel user, String uhId) {
		return api("/api/help/view_help", "uh_id", uhId, "u_id", user.getU_id()).getAsJsonObject("data")
				.getAsJsonObject("info");
	}

	@Test
	public void publishesFromItsOwnScreenAfterTheChecksAndAskingForMoney() {
		UserModel user = newUser("全屏发布");
		loginAs(user);
		HelpAddActivity a = open(null);
		assertEquals("全屏发布", ((TextView) a.findViewById(R.id.username)).getText().toString());

		submit(a);
		assertEquals(Messages.MAIN_CHOOSE_CITY, ShadowToast.getTextOfLatestToast());
		String[] area = areas().get(2);
		pickArea(a, 2);
		// The location text is the area name with a leading space.
		assertEquals(" " + area[1], ((TextView) a.findViewById(R.id.location)).getText().toString());
		submit(a);
		assertEquals(Messages.HELP_CONTENT, ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.helpmsg)).setText("求一位会修自行车的朋友");
		submit(a);
		assertEquals(Messages.HELP_PRIZE_NUM, ShadowToast.getTextOfLatestToast());
		// a lone point, as typed on the way to ".5", is no amount yet
		((EditText) a.findViewById(R.id.pricenum)).setText(".");
		submit(a);
		assertEquals(Messages.HELP_PRIZE_NUM, ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.pricenum)).setText("12");

		// no cash: the server refuses with code 5
		submit(a);
		waitShown(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(Messages.HELP_NOMONEY, ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		server.addCash(user.getU_id(), 20);
		submit(a);
		waitShown(a::isFinishing);
		assertEquals(MainActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// 20 cash added minus the 12 published leaves 8.
		assertEquals(8f, Float.parseFloat(cash(user)), 0.001f);
	}

	@Test
	public void editsAHelpPrefilledFromTheServer() {
		UserModel user = newUser("改主意");
		// Published with an amount of 6 before the screen opens, so the prefill has something to
		// show.
		String uhId = publish(user, areas().get(0)[0], "求代取快递", 6);
		loginAs(user);
		HelpAddActivity a = open(uhId);
		EditText msg = (EditText) a.findViewById(R.id.helpmsg);
		waitShown(() -> msg.getText().toString().equals("求代取快递"));
		assertEquals(" " + areas().get(0)[1], ((TextView) a.findViewById(R.id.location)).getText().toString());
		// Only the leading digit is pinned, leaving the amount's decimal formatting open.
		assertTrue(((TextView) a.findViewById(R.id.pricenum)).getText().toString().startsWith("6"));

		// the prefill does not choose the area
		submit(a);
		assertEquals(Messages.MAIN_CHOOSE_CITY, ShadowToast.getTextOfLatestToast());
		pickArea(a, 1);
		msg.setText("求代取快递，今晚八点前");
		submit(a);
		waitShown(a::isFinishing);
		assertEquals(MainActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("求代取快递，今晚八点前", info(user, uhId).get("uh_description").getAsString());
		// The server returns the area name, element 1, as uh_city.
		assertEquals(areas().get(1)[1], info(user, uhId).get("uh_city").getAsString());
	}
}

/*
 * Robolectric tests for splitting a help's reward among the users who booked it. openSplit
 * publishes a 50 reward, has two users book it and opens the owner's HelpShowActivity. It taps
 * send, starts the HelpPrizeActivity that screen asked for, and waits until both bookers are
 * listed; the fields it sets name those users for the checks. give taps a row and then a share in
 * the side popup. The list shows each row's share as a percentage, and the sure button with its
 * confirm popup sends the split.
 */
package com.drarilia.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.Messages;
import com.drarilia.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HelpPrizeActivityTest extends HelpTestCase {

	private UserModel owner, first, second;
	private String uhId;

	/** The owner's detail screen of a help two users booked; its send button starts the split. */
	private HelpPrizeActivity openSplit() {
		owner = newUser("悬赏人");
		first = newUser("甲");
		second = newUser("乙");
		uhId = publish(owner, areas().get(0)[0], "求翻译一封信", 50);
		book(first, uhId);
		book(second, uhId);
		loginAs(owner);
		Intent i = new Intent();
		i.setClassName("com.drarilia", HelpShowActivity.class.getName());
		i.putExtra("uh_id", uhId);
		HelpShowActivity show = Robolectric.buildActivity(HelpShowActivity.class, i).setup().get();
		// The send area is shown only once the detail answer arrives.
		waitShown(() -> show.findViewById(R.id.subview) != null && show.findViewById(R.id.subview).isShown());
		show.findViewById(R.id.subbtn).performClick();
		Intent split = shadowOf(show).getNextStartedActivity();
		assertEquals(HelpPrizeActivity.class.getName(), split.getComponent().getClassName());
		assertEquals(uhId, split.getStringExtra("help_id"));
		HelpPrizeActivity a = Robolectric.buildActivity(HelpPrizeActivity.class, split).setup().get();
		// Two rows, one per booking user.
		waitShown(() -> list(a).getCount() == 2);
		return a;
	}

	private static ListView list(HelpPrizeActivity a) {
		return (ListView) a.findViewById(R.id.help_prize_list);
	}

	/** Taps the person's row, then the share in the side popup. */
	private static void give(HelpPrizeActivity a, int row, int shareId) {
		settle();
		View v = list(a).getChildAt(row);
		list(a).performItemClick(v, row, 0);
		PopupWindow pop = latestPopup();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(shareId).performClick();
		settle();
	}

	private static String shown(HelpPrizeActivity a, int row) {
		return ((TextView) list(a).getChildAt(row).findViewById(R.id.common_help_prize_list_num)).getText().toString();
	}

	@Test
	public void ownerSplitsRewardAndBookersGetPaid() {
		HelpPrizeActivity a = openSplit();
		float firstCash = Float.parseFloat(cash(first));
		float secondCash = Float.parseFloat(cash(second));
		give(a, 0, R.id.help_prize_tv2);
		give(a, 1, R.id.help_prize_tv6);
		// 30% and 70% of 50 are 15 and 35, the sums checked on the two cash balances below.
		assertEquals("30%", shown(a, 0));
		assertEquals("70%", shown(a, 1));

		// a split that cannot go out (no network) leaves the button for another try
		offline(() -> {
			a.findViewById(R.id.help_prize_sure).performClick();
			latestPopup().getContentView().findViewById(R.id.help_surepop_sure).performClick();
		});
		// After the failed send the button is enabled again for another try.
		waitShown(() -> a.findViewById(R.id.help_prize_sure).isEnabled());

		a.findViewById(R.id.help_prize_sure).performClick();
		PopupWindow sure = latestPopup();
		assertTrue(sure.isShowing());
		sure.getContentView().findViewById(R.id.help_surepop_sure).performClick();
		waitShown(a::isFinishing);
		assertEquals(Messages.HELP_SEND_SUCCESS, ShadowToast.getTextOfLatestToast());
		assertEquals(firstCash + 15f, Float.parseFloat(cash(first)), 0.001f);
		assertEquals(secondCash + 35f, Float.parseFloat(cash(second)), 0.001f);
	}

	@Test
	public void splitNotAddingUpToAllIsRefused() {
		HelpPrizeActivity a = openSplit();
		String firstCash = cash(first);
		give(a, 0, R.id.help_prize_tv4);
		// the side popup offers no more than what is left
		give(a, 1, R.id.help_prize_tv3);
		list(a).performItemClick(list(a).getChildAt(1), 1, 0);
		View pop = latestPopup().getContentView();
		// With the first two shares given, the second row's popup still shows tv4 but hides tv5.
		assertEquals(View.VISIBLE, pop.findViewById(R.id.help_prize_tv4).getVisibility());
		assertEquals(View.INVISIBLE, pop.findViewById(R.id.help_prize_tv5).getVisibility());
		latestPopup().dismiss();

		a.findViewById(R.id.help_prize_sure).performClick();
		// The refusal is a toast with this exact text, trailing space included, and no confirm
		// popup is used.
		assertEquals("奖金没有完全发放 ", ShadowToast.getTextOfLatestToast());
		settle();
		assertFalse(a.isFinishing());
		// The first user's cash is unchanged, so nothing was paid out.
		assertEquals(firstCash, cash(first));
	}
}

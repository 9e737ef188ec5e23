/*
 * Checks the activity-feed screen on the login user's own feed and, after a tab switch, on the
 * feed of the users they follow. Setup gives 阿远 a card, a follow of 阿北 and an avatar, and gives 阿北
 * a published help but no avatar. Each row is checked for its text, picture visibility, avatar and
 * the screen its tap opens. HeldCalls then holds the server answers back so they can be released
 * in reverse order, showing that a late answer for a feed already left does not replace the
 * current one.
 */
package com.drarilia.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.drarilia.HeldCalls;
import com.drarilia.R;
import com.drarilia.model.UserModel;
import com.drarilia.util.CustomListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyTrendActivityTest extends ListsTestCase {

	@Test
	public void ownAndFolloweesFeedsOpenTheCardHelpOrUserTheyAreAbout() {
		UserModel me = newUser("阿远"), b = newUser("阿北");
		String card = api("/api/postcard/add_postcard", "u_id", me.getU_id(), "imageinfostr",
				"trendcard,1500000000,116.4,39.9|").getAsJsonArray("data").get(0).getAsJsonObject().get("p_id")
				.getAsString();
		api("/api/user_attention/operate_attention", "u_id", me.getU_id(), "ua_u_id", b.getU_id(), "attentionflg", "1");
		putImage("avatar_" + me.getU_id(), 60, 60);
		api("/api/user/update_user_info", "u_id", me.getU_id(), "u_avatar_path", "avatar_" + me.getU_id());
		// 阿北 needs cash before publishing the help with its reward of 10.
		server.addCash(b.getU_id(), 50);
		String help = api("/api/help/publish_help", "u_id", b.getU_id(), "uh_city", "110100", "uh_description",
				"求带路", "uh_money", "10").getAsJsonObject("data").get("uh_id").getAsString();
		loginAs(me);

		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyTrendActivity.class);
		i.putExtra("u_id", me.getU_id());
		MyTrendActivity a = Robolectric.buildActivity(MyTrendActivity.class, i).setup().get();
		CustomListView list = a.findViewById(R.id.mytrend_list);
		waitFor(() -> rowsOf(list).getCount() == 2);
		assertEquals("动态", a.title.getText().toString());
		// newest first: the follow (no picture), then the card (with its picture)
		assertEquals("阿远 关注了 阿北", text(row(list, 0), R.id.name) + " " + text(row(list, 0), R.id.dream));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.imageurl).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.imageurl).getVisibility());
		// avatarOf stops returning the default resource once 阿远's loaded picture replaces it, so
		// this waits for the avatar download.
		waitFor(() -> avatarOf(row(list, 0)) != R.drawable.headavatar);
		// Row 1 is the card, so its tap opens the postcard by its p_id.
		tapRow(list, 1);
		assertEquals("PostcardMessageActivity " + card, started(a, "p_id"));
		// Row 0 is a follow with no card, so its tap opens the page of the user who acted.
		tapRow(list, 0);
		assertEquals("UserIndexActivity " + me.getU_id(), started(a, "u_id"));

		a.findViewById(R.id.histrendlist).performClick();
		waitFor(() -> rowsOf(list).getCount() == 1);
		assertEquals("阿北 发布了求助：求带路", text(row(list, 0), R.id.name) + " " + text(row(list, 0), R.id.dream));
		// 阿北 has no avatar: the reused row shows the default one, not 阿远's
		assertEquals(R.drawable.headavatar, avatarOf(row(list, 0)));
		tapRow(list, 0);
		assertEquals("HelpShowActivity " + help, started(a, "uh_id"));
		// The avatar has its own click, which opens the poster 阿北 rather than the help.
		row(list, 0).findViewById(R.id.headavatar).performClick();
		assertEquals("UserIndexActivity " + b.getU_id(), started(a, "u_id"));

		// the answer for the feed left before it came does not replace the feed switched to
		try (HeldCalls calls = new HeldCalls()) {
			// With answers held, both clicks leave a request pending. The own-feed answer is
			// released first and shown, and then the stale answer for the followees' feed arrives.
			a.findViewById(R.id.histrendlist).performClick();
			a.findViewById(R.id.mytrendlist).performClick();
			calls.send("/api/user/list_user_feed");
			waitFor(() -> rowsOf(list).getCount() == 2);
			calls.send("/api/user/list_user_attention_feed");
			settle();
		}
		// Still two rows: the late one-row answer for the tab that was left was dropped.
		assertEquals(2, rowsOf(list).getCount());
		assertEquals("阿远 关注了 阿北", text(row(list, 0), R.id.name) + " " + text(row(list, 0), R.id.dream));
	}

	/** The resource the row's avatar was made from; a loaded picture has none. */
	private static int avatarOf(View row) {
		Drawable d = ((ImageView) row.findViewById(R.id.headavatar)).getDrawable();
		// shadowOf yields the resource the bitmap was created from; anything that is not a
		// BitmapDrawable counts as 0.
		return d instanceof BitmapDrawable ? shadowOf(d).getCreatedFromResId() : 0;
	}
}

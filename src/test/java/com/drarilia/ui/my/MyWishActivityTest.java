/*
 * Checks the wishes screen, where each update_user_info call with u_dream adds a wish. Twelve
 * wishes fill a first page of 10 and, after scrolling to the end, a second page of 2, newest
 * first. A user with no wishes sees the empty view and no load-more footer.
 */
package com.drarilia.ui.my;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.drarilia.R;
import com.drarilia.model.UserModel;
import com.drarilia.util.CustomListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyWishActivityTest extends ListsTestCase {

	private MyWishActivity open(UserModel user) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyWishActivity.class);
		i.putExtra("u_id", user.getU_id());
		return Robolectric.buildActivity(MyWishActivity.class, i).setup().get();
	}

	private static void wish(UserModel user, String text) {
		api("/api/user/update_user_info", "u_id", user.getU_id(), "u_dream", text);
	}

	@Test
	public void listsWishesNewestFirstInPagesUntilTheLastShortPage() {
		UserModel me = newUser("许愿人");
		for (int n = 1; n <= 12; n++)
			wish(me, "愿望" + n);
		loginAs(me);
		MyWishActivity a = open(me);
		CustomListView list = a.findViewById(R.id.mywish_list);
		waitFor(() -> rowsOf(list).getCount() == 10);
		assertEquals("我的愿望", a.title.getText().toString());
		assertEquals("愿望12", text(row(list, 0), R.id.helpmsg));
		// The day shown is today's day of the month, because every wish was made during the test.
		assertEquals(java.time.LocalDate.now().getDayOfMonth(), Integer.parseInt(text(row(list, 0), R.id.date_day)));
		assertEquals(View.GONE, a.findViewById(R.id.nodata).getVisibility());

		scrollToEnd(list);
		// scrollToEnd starts the load-more: 10 plus the final 2 gives 12, with the oldest wish at
		// index 11.
		waitFor(() -> rowsOf(list).getCount() == 12);
		assertEquals("愿望1", text(row(list, 11), R.id.helpmsg));
		// a short page is the last: the load-more footer goes and no third page is asked for
		assertEquals(View.GONE, a.findViewById(R.id.load_more).getVisibility());
	}

	@Test
	public void noWishesShowsTheEmptyView() {
		UserModel me = newUser("无愿望");
		loginAs(me);
		MyWishActivity a = open(me);
		View nodata = a.findViewById(R.id.nodata);
		waitFor(() -> nodata.getVisibility() == View.VISIBLE);
		CustomListView list = a.findViewById(R.id.mywish_list);
		assertEquals(0, rowsOf(list).getCount());
		// An empty first page must not leave the load-more footer showing.
		assertEquals(View.GONE, a.findViewById(R.id.load_more).getVisibility());
	}
}

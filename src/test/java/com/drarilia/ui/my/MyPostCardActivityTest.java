package com.drarilia.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.drarilia.R;
import com.drarilia.model.UserModel;
import com.drarilia.ui.my.adapter.PostCardNewListAdapter;
import com.yj.util.SlideCutListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyPostCardActivityTest extends ListsTestCase {

	/** Uploads n photos to the image store and makes them the user's cards; returns the newest card's id. */
	private static String cards(UserModel user, int n) throws Exception {
		StringBuilder info = new StringBuilder();
		for (int k = 0; k < n; k++) {
			String key = "card" + user.getU_id() + "_" + k;
			putImage(key, 400, 300);
			info.append(key).append(",1500000000,121.47,31.23|");
		}
		return api("/api/postcard/add_postcard", "u_id", user.getU_id(), "imageinfostr", info.toString())
				.getAsJsonArray("data").get(n - 1).getAsJsonObject().get("p_id").getAsString();
	}

	private static int listed(UserModel user) {
		return api("/api/postcard/list_postcard", "u_id", user.getU_id(), "page", "1", "perpage", "10")
				.getAsJsonObject("data").getAsJsonArray("list").size();
	}

	private MyPostCardActivity open(UserModel whose) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyPostCardActivity.class);
		i.putExtra("u_id", whose.getU_id());
		return Robolectric.buildActivity(MyPostCardActivity.class, i).setup().get();
	}

	/** Drags data row i of the list sideways to the left by dx pixels. */
	private static void swipeLeft(ListView list, int i, int dx) {
		View r = row(list, i);
		float x = r.getWidth() - 10, y = r.getTop() + r.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int k = 1; k <= 4; k++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, x - dx * k / 4f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - dx, y, 0));
		frames();
	}

	@Test
	public void myCardsPageOpenAndSwipeToDelete() throws Exception {
		UserModel me = newUser("寄信人");
		String newest = cards(me, 11);
		loginAs(me);

		MyPostCardActivity a = open(me);
		SlideCutListView list = a.findViewById(R.id.postcar_list);
		waitFor(() -> rowsOf(list).getCount() == 10);
		assertEquals(View.GONE, a.findViewById(R.id.postcard_pro).getVisibility());
		// each row is the photo drawn together with its city and postmark
		waitFor(() -> row(list, 0).findViewById(R.id.mycard_item_iv).getBackground() instanceof BitmapDrawable);
		tapRow(list, 0);
		assertEquals("PostcardMessageActivity " + newest, started(a, "p_id"));

		// a row bound to another card before its picture came keeps the picture of the card it shows
		PostCardNewListAdapter cards = (PostCardNewListAdapter) rowsOf(list);
		View shown = row(list, 0);
		cards.getView(9, shown, list);
		cards.getView(0, shown, list);
		Bitmap first = ((BitmapDrawable) shown.findViewById(R.id.mycard_item_iv).getBackground()).getBitmap();
		for (int k = 0; k < 40; k++) {
			frames();
			Thread.sleep(50);
		}
		assertSame(first, ((BitmapDrawable) shown.findViewById(R.id.mycard_item_iv).getBackground()).getBitmap());

		// the next page fails with the network down; once it is back, scrolling fetches it
		offline(() -> scrollToEnd(list));
		waitFor(() -> {
			scrollToEnd(list);
			return rowsOf(list).getCount() == 11;
		});

		// a sideways swipe opens the row just as far as its delete button, whose tap removes the card
		int width = a.getResources().getDimensionPixelSize(R.dimen.mycard_item_delete_width);
		swipeLeft(list, 0, 200);
		assertEquals(width, row(list, 0).getScrollX());
		row(list, 0).findViewById(R.id.mycard_item_close).performClick();
		assertEquals(10, rowsOf(list).getCount());
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, listed(me));
		assertEquals(0, row(list, 0).getScrollX());
	}

	@Test
	public void anotherUsersCardsDoNotSlideAndNoCardsShowsTheEmptyText() throws Exception {
		UserModel me = newUser("看信人"), other = newUser("寄信人");
		cards(other, 1);
		loginAs(me);

		MyPostCardActivity theirs = open(other);
		SlideCutListView list = theirs.findViewById(R.id.postcar_list);
		waitFor(() -> rowsOf(list).getCount() == 1);
		swipeLeft(list, 0, 200);
		assertEquals(0, row(list, 0).getScrollX());

		MyPostCardActivity mine = open(me);
		waitFor(() -> mine.findViewById(R.id.postcard_nophoto_tv).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, mine.findViewById(R.id.postcard_pro).getVisibility());
		assertEquals(0, rowsOf((ListView) mine.findViewById(R.id.postcar_list)).getCount());
	}
}

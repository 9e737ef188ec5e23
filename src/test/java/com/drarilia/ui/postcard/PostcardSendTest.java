/*
 * Exercises picking photos and sending them as postcards. A fake media store provider serves the
 * images, which the find screen groups by place into a grid of title and photo views. The chosen
 * photos go to the result screen, which uploads, posts and shares them, after which the server and
 * the image host are queried for the stored cards. Other tests cover refusals for no photo, more
 * than nine photos and an empty list, the share-failure popup, a failing place lookup with
 * rotation, and view reuse while scrolling. photo registers the provider on first use, so photos
 * are added before the find screen opens.
 */
package com.drarilia.ui.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.Messages;
import com.drarilia.model.LocalPhotoModel;
import com.drarilia.model.UserModel;
import com.drarilia.wxapi.WXEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.socialize.controller.UMSocialService;
import com.yj.util.QiniuUtil;
import com.yj.widget.ListenScrollView;
import com.yj.http.HttpCacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PostcardSendTest extends PostcardTestCase {

	/** The device's media store: the image rows inserted, served back through the content resolver. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Rows are kept in insertion order, each row's _id being its list index plus one; nothing
		 * ever removes them, since delete and update do nothing and return 0.
		 */
		final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The id is set before the row is added, so the first row gets _id 1 and its returned
			// URI ends in /1.
			values.put(MediaStore.Images.Media._ID, rows.size() + 1);
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A query on the whole images table returns every row; any other URI is read as a
			// single-item URI and matched on its last segment against each row's _id string.
			String id = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? null : uri.getLastPathSegment();
			// With no projection the five default columns are served; a column that a row lacks is
			// filled with null.
			String[] cols = projection != null ? projection : new String[] { "_id", "_data", "latitude", "longitude", "datetaken" };
			MatrixCursor c = new MatrixCursor(cols);
			for (ContentValues r : rows) {
				if (id != null && !id.equals(r.getAsString("_id")))
					continue;
				Object[] row = new Object[cols.length];
				for (int i = 0; i < cols.length; i++)
					row[i] = r.get(cols[i]);
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * nanoTime gives each test instance its own file-name prefix, so JPEGs left in DCIM by other
	 * tests or runs do not clash.
	 */
	private final String run = "p" + System.nanoTime();

	private MediaProvider media;

	/** A photo on the device: a real JPEG file and its media store row. */
	private String photo(String name, long takenMs, String lon, String lat) {
		if (media == null)
			media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		File f = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/" + run + name + ".jpg"), 60, 40);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		v.put(MediaStore.Images.Media.DATE_TAKEN, takenMs);
		v.put(MediaStore.Images.Media.LONGITUDE, lon);
		v.put(MediaStore.Images.Media.LATITUDE, lat);
		media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return f.getPath();
	}

	private ActivityController<PostcardFindPhotosActivity> find;

	private RelativeLayout openFind(int views) {
		find = Robolectric.buildActivity(PostcardFindPhotosActivity.class).setup();
		RelativeLayout grid = find.get().findViewById(R.id.posrcard_find_abs);
		// views counts title views and photo views together; three photos in three places, for
		// example, give 3 + 3 = 6.
		waitFor(() -> grid.getChildCount() == views);
		return grid;
	}

	private PostcardResultActivity openResult(Intent intent) {
		return Robolectric.buildActivity(PostcardResultActivity.class, intent).setup().get();
	}

	@Test
	public void photosGroupedByPlaceAreUploadedPostedAndShared() {
		UserModel me = newUser("拍照的人");
		loginAs(me);
		String bj = photo("bj", 1700000200000L, "116.40", "39.91");
		photo("sh", 1700000100000L, "121.47", "31.23");
		// A photo without coordinates is grouped under 其他, which comes after the two places.
		photo("x", 1700000000000L, null, null);

		RelativeLayout grid = openFind(6);
		assertEquals("北京", ((TextView) grid.getChildAt(0).findViewById(R.id.postcard_find_title_local)).getText());
		assertEquals("上海", ((TextView) grid.getChildAt(1).findViewById(R.id.postcard_find_title_local)).getText());
		assertEquals("其他", ((TextView) grid.getChildAt(2).findViewById(R.id.postcard_find_title_local)).getText());
		// The looked-up place is also stored locally, keyed by the file path.
		assertEquals("北京", dao().getAllPhotoLocal().get(bj));
		// Children 3 to 5 are the photo views after the three titles; picking 3 and 5 selects two
		// photos, which the checks at the end expect to be the Beijing photo and the one without a
		// place.
		grid.getChildAt(3).performClick();
		grid.getChildAt(5).performClick();
		find.get().findViewById(R.id.postcard_find_choose).performClick();
		PostcardResultActivity result = openResult(shadowOf(find.get()).getNextStartedActivity());

		UMSocialService.answerNextShareWith200();
		result.findViewById(R.id.postcard_result_sure).performClick();
		List<Intent> started = new ArrayList<>();
		// getNextStartedActivity removes the intent it returns, so every intent seen while waiting
		// is kept in started rather than lost.
		waitFor(() -> {
			Intent i = shadowOf(result).getNextStartedActivity();
			if (i != null)
				started.add(i);
			return !started.isEmpty();
		});
		assertEquals(Messages.MINE_UPLOAD_SUCCESS, ShadowToast.getTextOfLatestToast());
		// The first started intent is handed to WXEntryActivity; after that the result screen is
		// expected to finish with the static isSuccess flag set.
		Robolectric.buildActivity(WXEntryActivity.class, started.get(0)).setup();
		settle();
		assertTrue(result.isFinishing());
		assertTrue(PostcardResultActivity.isSuccess);
		// The find screen is expected to finish itself once it resumes after a successful send.
		find.pause().resume();
		assertTrue(find.get().isFinishing());

		// read_postcard for a fresh receiving user returns the sent cards, newest first; the card
		// without a place has an empty p_city.
		JsonArray dealt = api("/api/postcard/read_postcard", "u_id", newUser("收信人").getU_id()).getAsJsonArray("data");
		JsonObject newest = dealt.get(0).getAsJsonObject().getAsJsonObject("cardinfo");
		JsonObject older = dealt.get(1).getAsJsonObject().getAsJsonObject("cardinfo");
		assertEquals(me.getU_id(), newest.get("u_id").getAsString());
		assertEquals("", newest.get("p_city").getAsString());
		assertEquals("北京", older.get("p_city").getAsString());
		assertTrue(older.get("p_image_path").getAsString().startsWith("postcard_"));
		// The uploaded image must be reachable at its image-host URL, checked with a real HTTP
		// request.
		assertEquals(200, status(QiniuUtil.getImageUrl(older.get("p_image_path").getAsString())));
	}

	private static int status(String url) {
		try {
			// Any exception from the connection is rethrown unchecked, so the test fails with its
			// cause.
			return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void noPhotoOrMoreThanNineAreRefused() {
		loginAs(newUser("挑照片的人"));
		// Ten photos without a place give one title and ten photo views, 11 in all; ten is one
		// more than the limit of nine.
		for (int i = 0; i < 10; i++)
			photo("n" + i, 1700000000000L + i, null, null);
		RelativeLayout grid = openFind(11);
		TextView choose = find.get().findViewById(R.id.postcard_find_choose);

		// With nothing selected, the choose button only shows the at-least-one toast.
		choose.performClick();
		assertEquals("至少选择一张图片", ShadowToast.getTextOfLatestToast());
		for (int i = 1; i <= 10; i++)
			grid.getChildAt(i).performClick();
		choose.performClick(); // unchecks the box left checked by the refusal
		choose.performClick();
		assertEquals("一次上传不能大于9张", ShadowToast.getTextOfLatestToast());
		// The refused choice starts no result screen.
		assertNull(shadowOf(find.get()).getNextStartedActivity());
		find.pause().stop().destroy(); // the photos' loads end after the screen is gone
		ImageView last = grid.getChildAt(10).findViewById(R.id.postcard_find_item_photo);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // past the loader's batch delay
			return last.getDrawable() != null;
		});
	}

	@Test
	public void unconfirmedShareShowsFailPopupAndNoTargetClosesAtOnce() {
		loginAs(newUser("发明信片的人"));
		LocalPhotoModel lpm = new LocalPhotoModel();
		lpm.setPath(photo("f", 1700000000000L, null, null));
		// The PHP timestamp is the taken time in seconds: 1700000000000 ms / 1000 = 1700000000.
		lpm.setPhpTimeStamp("1700000000");
		ArrayList<LocalPhotoModel> lists = new ArrayList<>();
		lists.add(lpm);
		Bundle b = new Bundle();
		// The result screen reads the photo list as a serializable under lists inside the bundle
		// extra.
		b.putSerializable("lists", lists);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostcardResultActivity.class).putExtra("bundle", b);

		PostcardResultActivity weibo = openResult(intent);
		// With shared_wb_fl tapped, the send ends in the share-failure popup instead of finishing,
		// and only closing the popup finishes the screen.
		weibo.findViewById(R.id.shared_wb_fl).performClick();
		weibo.findViewById(R.id.postcard_result_sure).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertFalse(weibo.isFinishing());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.postcard_result_share_fail_close).performClick();
		assertTrue(weibo.isFinishing());

		PostcardResultActivity none = openResult(intent);
		// After the tap on shared_friend_fl, the send is expected to start no share screen and to
		// finish by itself.
		none.findViewById(R.id.shared_friend_fl).performClick();
		none.findViewById(R.id.postcard_result_sure).performClick();
		((GridView) none.findViewById(R.id.postcard_result_gv)).performItemClick(null, 0, 0); // a tap while uploading
		waitFor(none::isFinishing);
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void emptyPhotoListClosesOnConfirm() {
		loginAs(newUser("没选照片的人"));
		Bundle b = new Bundle();
		b.putSerializable("lists", new ArrayList<LocalPhotoModel>());
		// The controller is kept so the screen can be taken through destroy at the end.
		ActivityController<PostcardResultActivity> result = Robolectric.buildActivity(PostcardResultActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PostcardResultActivity.class).putExtra("bundle", b)).setup();
		// btn_next is tapped before the confirm; with an empty list, the confirm shows the
		// choose-a-card toast and finishes the screen.
		result.get().findViewById(R.id.btn_next).performClick();
		result.get().findViewById(R.id.postcard_result_sure).performClick();
		assertEquals("请选择明信片", ShadowToast.getTextOfLatestToast());
		assertTrue(result.get().isFinishing());
		result.pause().stop().destroy();
	}

	@Test
	public void failedPlaceLookupFilesPhotosUnderOtherAndRotationKeepsThem() {
		loginAs(newUser("没网的人"));
		// This photo has coordinates, but with the place lookup failing it lands under 其他, giving
		// one title and one photo, two views.
		photo("g", 1700000000000L, "116.40", "39.91");
		withApi(HttpCacheUtil.getApiBase() + "/api/down", () -> { // every call answers 404
			RelativeLayout grid = openFind(2);
			assertEquals("其他", ((TextView) grid.getChildAt(0).findViewById(R.id.postcard_find_title_local)).getText());
			// Recreating the screen, as a rotation does, must rebuild the same two views.
			find.recreate();
			RelativeLayout again = find.get().findViewById(R.id.posrcard_find_abs);
			waitFor(() -> again.getChildCount() == 2);
		});
	}

	/** Each child of the grid sits at its own place: no photo has two views. */
	private static void assertOneViewEach(RelativeLayout grid) {
		// The margins are each child's layout position, so a repeated left,top pair means two
		// views share one place.
		Set<String> at = new HashSet<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) grid.getChildAt(i).getLayoutParams();
			assertTrue(at.add(p.leftMargin + "," + p.topMargin));
		}
	}

	@Test
	public void scrollingTheGridKeepsOneViewPerPhoto() {
		loginAs(newUser("照片多的人"));
		for (int i = 0; i < 40; i++)
			photo("s" + i, 1700000000000L - i, null, null);
		find = Robolectric.buildActivity(PostcardFindPhotosActivity.class).setup();
		RelativeLayout grid = find.get().findViewById(R.id.posrcard_find_abs);
		waitFor(() -> grid.getChildCount() > 0);
		int shown = grid.getChildCount();
		// Child 0 is the title, so child 1 is the first photo; its top margin plus its height is
		// the bottom of the first row.
		RelativeLayout.LayoutParams first = (RelativeLayout.LayoutParams) grid.getChildAt(1).getLayoutParams();
		int firstRowBottom = first.topMargin + first.height;
		ListenScrollView sl = find.get().findViewById(R.id.postcard_find_sl);
		// The loaded grid is let finish its work before scrolling starts.
		settle();

		// Scrolling by one pixel, past the first row, back to just above its bottom and then to
		// the top tests view reuse at each edge; the final child count must match the count before
		// scrolling, so views are neither leaked nor doubled.
		sl.scrollTo(0, 1);
		assertOneViewEach(grid);
		sl.scrollTo(0, firstRowBottom + 1); // the first row leaves the screen
		assertOneViewEach(grid);
		sl.scrollTo(0, firstRowBottom - 1); // and comes back
		assertOneViewEach(grid);
		sl.scrollTo(0, 0);
		assertOneViewEach(grid);
		assertEquals(shown, grid.getChildCount());
	}
}

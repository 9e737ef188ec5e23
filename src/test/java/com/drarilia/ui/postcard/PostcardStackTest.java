/*
 * Drives MainActivity under Robolectric to check the postcard page's card stack. It checks which
 * card shows on top and beneath it, and what swipes and taps do to the local card store and to the
 * server. It also checks what the detail, spread and share screens then show. Each test makes its
 * own users and cards through the server API, empties the local store, opens the stack from the
 * main menu and waits for the top card's author name. Helpers read views from the fragment's
 * single instance and move the main looper's clock forward for animations.
 */
package com.drarilia.ui.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.ShadowLocalActivityManager;
import com.drarilia.model.PostcardShowModel;
import com.drarilia.model.UserModel;
import com.drarilia.ui.common.MainActivity;
import com.drarilia.ui.common.fragment.PostcardFragment;
import com.drarilia.ui.postcard.adapter.CardMessageAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/** The card stack on the main screen's postcard page, and what it opens through MainActivity. */
@Config(shadows = ShadowLocalActivityManager.class)
public class PostcardStackTest extends PostcardTestCase {

	/**
	 * The running main screen: null until openStack sets it, and set back to null by a test that
	 * destroys the screen itself, so closeMain does not destroy it a second time.
	 */
	private ActivityController<MainActivity> main;

	/** Each test is a fresh start of the app: the card stack is kept in a static field, which outlives a test. */
	@Before
	public void forgetCardStack() {
		// Without this reset, getInstance would hand back the previous test's fragment, whose
		// views belong to an activity that was already destroyed.
		ReflectionHelpers.setStaticField(PostcardFragment.class, "instance", null);
	}

	/**
	 * Tears the screen down in lifecycle order after each test that still holds one.
	 */
	@After
	public void closeMain() {
		if (main != null)
			main.pause().stop().destroy();
	}

	/** The viewer opens the app on a device whose card store is empty (as after login). */
	private void openStack(UserModel viewer, String firstName) {
		// Logs in before the activity is built, so the screen starts as this viewer.
		loginAs(viewer);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		// The postcard menu item sits in the hosted "content" activity, not in MainActivity's own
		// views. Clicking it loads the stack, and the wait ends once the top card shows the
		// expected author's name.
		main.get().getLocalActivityManager().getActivity("content").findViewById(R.id.common_main_menu_postcard)
				.performClick();
		waitFor(() -> firstName.equals(text(R.id.postcard_third_name)));
	}

	/**
	 * Returns a viewer who receives exactly the author's new cards. drain first empties the
	 * viewer's queue on the server, the cards are then added, and the local store is cleared so
	 * the stack must fetch them. ids receives the new ids in reply order, and its length sets how
	 * many are copied, so it must not be longer than the number of cards added.
	 */
	private UserModel viewerOf(String author, String imageinfostr, String[] ids) {
		UserModel a = newUser(author);
		UserModel viewer = newUser("看信人");
		drain(viewer);
		System.arraycopy(addCards(a, imageinfostr), 0, ids, 0, ids.length);
		dao().cloearDB();
		return viewer;
	}

	/**
	 * The unchecked cast lets callers assign the result to any View subtype; a wrong type fails
	 * with ClassCastException at the assignment.
	 */
	@SuppressWarnings("unchecked")
	private <T extends View> T v(int id) {
		return (T) PostcardFragment.getInstance().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	private int resOf(int id) {
		Drawable d = ((ImageView) v(id)).getDrawable();
		// Gives 0 when there is no drawable, and otherwise the resource id Robolectric recorded
		// for it, so placeholder images such as postcard_lastone can be recognised.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	private int bitmapWidth(int id) {
		Drawable d = ((ImageView) v(id)).getDrawable();
		// 0 unless a decoded bitmap is shown, so a test can wait for the 64-pixel-wide stored
		// photo rather than a placeholder.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	private void frames(int ms) {
		// Moves the looper clock forward by ms and runs everything that falls due, so posted
		// animation steps run without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A drag on the top card by dy pixels (0 = a tap), then the fly-out animation. */
	private void drag(float dy) {
		View card = v(R.id.postcard_third_rl);
		long t = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		// The finger goes down at y=400 and lifts 50 ms later at 400+dy, with no MOVE events
		// between. For example, dy=-300 lifts at y=100, an upward swipe, while dy=0 is a tap. The
		// 700 ms that follow cover the fly-out.
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
		frames(700);
	}

	/**
	 * rows is the list's expected row count, a header plus one row per comment (2 for one
	 * comment). The wait also requires the adapter's post info, so the header row has data to
	 * show.
	 */
	private PostcardMessageActivity tapToDetail(int rows) {
		drag(0);
		PostcardMessageActivity msg = (PostcardMessageActivity) main.get().getLocalActivityManager().getActivity("message");
		ListView list = msg.findViewById(R.id.postcard_photo_message_list);
		waitFor(() -> list.getAdapter().getCount() == rows && ((CardMessageAdapter) list.getAdapter()).getPostInfo() != null);
		return msg;
	}

	private static View row(PostcardMessageActivity msg, int position) {
		ListView list = msg.findViewById(R.id.postcard_photo_message_list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Uses the laid-out child when the row is on screen, offset by the first visible position.
		// Otherwise it builds a fresh row from the adapter, which reflects the data but not state
		// set on an on-screen view.
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		return v != null ? v : list.getAdapter().getView(position, null, list);
	}

	@Test
	public void topCardFromStoreShowsPhotoAvatarNameCityPostmarkAndEndCardBeneath() {
		UserModel author = newUser("寄信人甲");
		putImage("stack_" + author.getU_id() + ".jpg", 64, 48);
		putImage("avatar_" + author.getU_id() + ".jpg", 20, 20);
		api("/api/user/update_user_info", "u_id", author.getU_id(), "u_name", "寄信人甲", "u_sex", "1", "u_birthday", "",
				"u_dream", "", "u_kinds", "", "u_avatar_path", "avatar_" + author.getU_id() + ".jpg");
		UserModel viewer = newUser("收信人甲");
		drain(viewer);
		addCards(author, "stack_" + author.getU_id() + ".jpg,1700000000,121.47,31.23|");
		dao().cloearDB();
		ArrayList<PostcardShowModel> read = new Gson().fromJson(
				api("/api/postcard/read_postcard", "u_id", viewer.getU_id()).get("data"),
				new TypeToken<ArrayList<PostcardShowModel>>() {
				}.getType());
		dao().insertPostcardInfo(read); // as the splash screen's preload left it

		openStack(viewer, "寄信人甲");
		assertEquals("上海", text(R.id.postcard_third_position));
		// 64 is the width of the JPEG written for this card, which tells the real photo from a
		// placeholder.
		waitFor(() -> bitmapWidth(R.id.postcard_third_photo) == 64);
		waitFor(() -> ((ImageView) v(R.id.postcard_third_headport)).getDrawable() instanceof BitmapDrawable
				&& resOf(R.id.postcard_third_headport) != R.drawable.headavatar);
		waitFor(() -> ((ImageView) v(R.id.postcard_third_postmark)).getDrawable() != null);
		waitFor(() -> resOf(R.id.postcard_second_photo) == R.drawable.postcard_lastone);
		assertEquals(View.INVISIBLE, v(R.id.postcard_second_name).getVisibility());
	}

	@Test
	public void swipeUpPassesCardOnSwipeDownPutsItAwayAndNextCardShows() {
		String[] ids = new String[2];
		UserModel viewer = viewerOf("寄信人乙", "sw1.jpg,1700000000,116.40,39.91|sw2.jpg,1700000100,121.47,31.23|", ids);
		openStack(viewer, "寄信人乙");
		assertEquals("上海", text(R.id.postcard_third_position));
		// The second card added (ids[1]) is on top, as its coordinates give the position shown.
		assertEquals(2, dao().getPostcard().size());

		// Swiping up passes on ids[1]: the next card's position shows, and the local store keeps
		// only ids[0].
		drag(-300);
		waitFor(() -> "北京".equals(text(R.id.postcard_third_position)));
		assertEquals(ids[0], dao().getPostcard().get(0).getP_id());
		// Swiping down puts ids[0] away: the store empties and the end card comes to the top.
		drag(300);
		waitFor(() -> resOf(R.id.postcard_third_photo) == R.drawable.postcard_lastone);
		assertEquals(0, dao().getPostcard().size());
		// Only the passed-on card's diffcount rises on the server, to 1; the card put away stays
		// at 0.
		waitFor(() -> "1".equals(cardField(ids[1], viewer.getU_id(), "diffcount")));
		assertEquals("0", cardField(ids[0], viewer.getU_id(), "diffcount"));
	}

	@Test
	public void cardFlyingOutAfterTheScreenClosedIsDroppedQuietly() {
		String[] ids = new String[2];
		UserModel viewer = viewerOf("寄信人庚", "fly1.jpg,1700000000,,|fly2.jpg,1700000100,,|", ids);
		openStack(viewer, "寄信人庚");
		View card = v(R.id.postcard_third_rl);
		long t = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		// Lifting at y=100 from y=400 is the same upward swipe as drag(-300), sent by hand so the
		// screen can close before any frame runs.
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		main.pause().stop().destroy();
		// Cleared so that closeMain does not tear the screen down again.
		main = null;
		frames(700);
		settle(); // the fetch the swipe started answers after the screen closed
	}

	@Test
	public void shareWhileTheNextCardsAreStillLoadingKeepsTheStack() {
		UserModel author = newUser("寄信人辛");
		UserModel viewer = newUser("收信人辛");
		drain(viewer);
		addCards(author, "wait.jpg,1700000000,,|");
		dao().cloearDB();
		dao().insertPostcardInfo(new Gson().fromJson(
				api("/api/postcard/read_postcard", "u_id", viewer.getU_id()).get("data"),
				new TypeToken<ArrayList<PostcardShowModel>>() {
				}.getType()));
		offline(() -> { // no network: the next cards never come
			openStack(viewer, "寄信人辛");
			drag(-300);
			assertEquals(View.VISIBLE, v(R.id.postcard_fragment_pro).getVisibility());
			assertEquals(View.VISIBLE, v(R.id.postcard_toshared).getVisibility());
			v(R.id.postcard_toshared).performClick();
		});
	}

	@Test
	public void tapOnTopCardOpensDetailWithHeaderAndComments() {
		String[] ids = new String[1];
		UserModel viewer = viewerOf("寄信人丙", "tap.jpg,1700000000,121.47,31.23|", ids);
		// The author comments on the card under the u_id from the card's own info. The detail then
		// has a header row and one comment row, both carrying the author's name.
		api("/api/postcard_comment/add_postcard_comment", "p_id", ids[0], "u_id",
				api("/api/postcard/veiw_card_by_id", "p_id", ids[0]).getAsJsonObject("data")
						.getAsJsonObject("cardinfo").get("u_id").getAsString(),
				"pc_message", "欢迎收下", "pc_re_u_id", "null", "pc_re_pc_id", "null");
		openStack(viewer, "寄信人丙");

		PostcardMessageActivity msg = tapToDetail(2);
		// The detail's window takes the main screen's place: its decor view is the first child of
		// the common_main frame.
		assertSame(msg.getWindow().getDecorView(), ((FrameLayout) main.get().findViewById(R.id.common_main)).getChildAt(0));
		assertEquals("寄信人丙", ((TextView) row(msg, 0).findViewById(R.id.postcard_photos_message_head_name)).getText());
		assertEquals("上海", ((TextView) row(msg, 0).findViewById(R.id.postcard_photos_message_head_position)).getText());
		assertEquals("寄信人丙", ((TextView) row(msg, 1).findViewById(R.id.postcard_message_list_item_name)).getText());
		assertEquals("欢迎收下", ((TextView) row(msg, 1).findViewById(R.id.postcard_message_list_item_message)).getText());
	}

	@Test
	public void rotateShowsWhoPassedTheCardOnAndHowFar() {
		String[] ids = new String[1];
		UserModel viewer = viewerOf("寄信人丁", "way.jpg,1700000000,116.40,39.91|", ids);
		UserModel passer = newUser("传递者");
		// A second user passes the card on from other coordinates, which the spread list counts as
		// one pass and shows as that user's position.
		api("/api/postcard/operation_postcard", "u_id", passer.getU_id(), "p_id", ids[0], "op_status", "1",
				"pp_longitude", "121.47", "pp_latitude", "31.23");
		openStack(viewer, "寄信人丁");

		v(R.id.postcard_rotate).performClick();
		// Runs 1.5 s of posted work, so the "list" activity is opened and filled before it is
		// read.
		frames(1500);
		PostcardSpreadActivity spread = (PostcardSpreadActivity) main.get().getLocalActivityManager().getActivity("list");
		assertEquals("1", ((TextView) spread.findViewById(R.id.postcard_prize_list_num)).getText());
		// The distance shown is the server's diffdistance for the card with "km" appended.
		assertEquals(cardField(ids[0], viewer.getU_id(), "diffdistance") + "km",
				((TextView) spread.findViewById(R.id.postcard_prize_list_far)).getText().toString());
		ListView list = spread.findViewById(R.id.postcard_prize_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("传递者", ((TextView) row.findViewById(R.id.postcard_prizes_item_name)).getText());
		assertEquals("上海", ((TextView) row.findViewById(R.id.postcard_prizes_item_position)).getText());
	}

	@Test
	public void likeOnCardAndOnDetailTogglesHeartAndCount() {
		String[] ids = new String[1];
		UserModel viewer = viewerOf("寄信人戊", "like.jpg,1700000000,,|", ids);
		openStack(viewer, "寄信人戊");
		CheckedTextView like = v(R.id.postcard_toprize);
		assertFalse(like.isChecked());

		like.performClick();
		assertTrue(like.isChecked());
		// The card's count text has a leading space; the detail heart's count below does not.
		assertEquals(" 1", like.getText().toString());
		assertEquals("1", dao().getPostcard().get(0).getFavournum());
		assertEquals("1", dao().getPostcard().get(0).getFavourflg());
		// A like leaves the share count untouched at 0.
		assertEquals("0", dao().getPostcard().get(0).getSharenum());
		waitFor(() -> "1".equals(cardField(ids[0], viewer.getU_id(), "favournum")));

		PostcardMessageActivity msg = tapToDetail(1);
		// The detail header's heart starts from the like made on the card, and unliking it there
		// brings the server count back to 0.
		CheckedTextView heart = row(msg, 0).findViewById(R.id.postcard_message_head_prize);
		assertTrue(heart.isChecked());
		heart.performClick();
		assertFalse(heart.isChecked());
		assertEquals("0", heart.getText().toString());
		waitFor(() -> "0".equals(cardField(ids[0], viewer.getU_id(), "favournum")));
	}

	@Test
	public void shareOnCardAndOnDetailOpensShareBoard() {
		String[] ids = new String[1];
		UserModel viewer = viewerOf("寄信人己", "share.jpg,1700000000,,|", ids);
		openStack(viewer, "寄信人己");

		v(R.id.postcard_toshared).performClick();
		// Each share opens the share dialog titled "分享到" and sets the share media's target URL to
		// a page carrying the card's id.
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(board.isShowing());
		assertEquals("分享到", shadowOf(board).getTitle().toString());
		assertEquals("http://wap.postcard.example/wap/postcard/view_postcard?p_id=" + ids[0],
				UMServiceFactory.getUMSocialService("com.umeng.share").getShareMedia().getTargetUrl());
		board.dismiss();

		PostcardMessageActivity msg = tapToDetail(1);
		row(msg, 0).findViewById(R.id.postcard_message_head_shared).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Sharing from the detail sets this static flag. Closing the detail clears it, and the
		// stack comes back with the same card on top.
		assertTrue(PostcardMessageActivity.isChangeShare);
		assertEquals("http://wap.travelapp.example/wap/postcard/view_postcard?p_id=" + ids[0],
				UMServiceFactory.getUMSocialService("com.umeng.share").getShareMedia().getTargetUrl());
		msg.findViewById(R.id.postcard_photo_message_close).performClick();
		frames(700);
		waitFor(() -> !PostcardMessageActivity.isChangeShare && "寄信人己".equals(text(R.id.postcard_third_name)));
	}
}

/*
 * Checks the profile editor. The screen loads the user's profile and tag catalogue, and openLoaded
 * waits for the tag views to appear. Each field is then changed through its own control, and
 * btn_next saves and closes; the saved values are read back from UserSPManager and from the
 * server. Blank and 25-character nicknames are refused with toasts, and both copies stay
 * unchanged. The last test holds server calls so that save is pressed before the profile arrives,
 * then checks that the user's tags survive.
 */
package com.drarilia.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarilia.AppTestCase;
import com.drarilia.HeldCalls;
import com.drarilia.R;
import com.drarilia.common.CommonAndroid;
import com.drarilia.common.Messages;
import com.drarilia.model.UserModel;
import com.drarilia.sp.UserSPManager;
import com.drarilia.widget.wheel.WheelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.Period;

public class UserEditActivityTest extends AppTestCase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The tag container gets children only after the screen's loading, so waiting for them makes
	 * edits start from the loaded state.
	 */
	private static UserEditActivity openLoaded() {
		UserEditActivity a = Robolectric.buildActivity(UserEditActivity.class).setup().get();
		ViewGroup usertag = (ViewGroup) a.findViewById(R.id.usertag);
		waitFor(() -> usertag.getChildCount() > 0);
		return a;
	}

	private static String serverName(UserModel user) {
		return api("/api/user/view_by_uid", "u_id", user.getU_id()).getAsJsonObject("data").get("u_name")
				.getAsString();
	}

	@Test
	public void editsProfileSavesItAsTheLoginUserAndCloses() throws Exception {
		UserModel me = newUser("旧名字");
		loginAs(me);
		UserEditActivity a = openLoaded();
		assertEquals("旧名字", text(a, R.id.username));

		((EditText) a.findViewById(R.id.username)).setText("新名字");
		a.findViewById(R.id.sex).performClick();
		// Item 1 is the second choice, shown as 女 and saved as "2".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", text(a, R.id.sex));

		a.findViewById(R.id.age).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		((WheelView) pop.getContentView().findViewById(R.id.guider_age_year)).setCurrentItem(1990 - 1949);
		((WheelView) pop.getContentView().findViewById(R.id.guider_age_month)).setCurrentItem(4);
		((WheelView) pop.getContentView().findViewById(R.id.guider_age_day)).setCurrentItem(14);
		// Year index 1990-1949 = 41, month index 4 and day index 14 give 1990-05-15, since the
		// wheels start at 1949, month 1 and day 1; the label shows the whole years from then to
		// today.
		assertEquals(Period.between(LocalDate.of(1990, 5, 15), LocalDate.now()).getYears() + "岁", text(a, R.id.age));

		((EditText) a.findViewById(R.id.mywish)).setText("去冰岛看极光");
		// The first tag is the first child of the first row in the tag container.
		CheckedTextView tag = (CheckedTextView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.usertag)).getChildAt(0))
				.getChildAt(0);
		tag.performClick();
		assertTrue(tag.isChecked());

		// avatar: the gallery picks an image, the cropper writes it where it was asked to
		a.findViewById(R.id.user_head).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A gallery image answers the pick request, which makes the screen ask for a crop next.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop request names its output file in EXTRA_OUTPUT. The test acts as the cropper by
		// writing a 300x300 JPEG there, creating the folder first.
		File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		cropped.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The head url becomes an avatar_ key asynchronously after the crop result, so the test
		// polls for it.
		waitFor(() -> a.getHead_imgurl() != null && a.getHead_imgurl().startsWith("avatar_"));

		a.findViewById(R.id.btn_next).performClick();
		waitFor(a::isFinishing);
		UserModel saved = UserSPManager.getCurrentUser();
		assertEquals(me.getU_id(), saved.getU_id());
		assertEquals("新名字", saved.getU_name());
		assertEquals("2", saved.getU_sex());
		// The birthday picked on the wheels round-trips through the stored timestamp.
		assertEquals("1990/05/15", CommonAndroid.TimeStamp2Date(saved.getU_birthday()));
		assertEquals("去冰岛看极光", saved.getDream());
		assertEquals(a.getHead_imgurl(), saved.getU_avatar_path());
		JsonArray catalogue = api("/api/user/get_users_taglibs", "u_id", me.getU_id()).getAsJsonArray("data");
		JsonObject first = catalogue.get(0).getAsJsonObject();
		assertEquals(first.get("ut_name").getAsString(), tag.getText().toString());
		// Only the first tag was checked, so the stored kinds are exactly that tag's id.
		assertEquals(first.get("ut_id").getAsString(), saved.getU_kinds());
		assertEquals("新名字", serverName(me));
	}

	@Test
	public void emptyOrTooLongNicknameIsRefusedAndNothingSaved() {
		UserModel me = newUser("原来的");
		loginAs(me);
		UserEditActivity a = openLoaded();
		EditText name = (EditText) a.findViewById(R.id.username);

		name.setText("   ");
		a.findViewById(R.id.btn_next).performClick();
		assertEquals(Messages.MINE_NICKNAME_EMPTY, ShadowToast.getTextOfLatestToast());
		// 25 letters is refused as too long.
		name.setText("abcdefghijklmnopqrstuvwxy");
		a.findViewById(R.id.btn_next).performClick();
		assertEquals(Messages.MINE_NICKNAME_LONG, ShadowToast.getTextOfLatestToast());

		// settle lets any save that might have started finish, so the unchanged name both on the
		// server and locally is a real check.
		settle();
		assertFalse(a.isFinishing());
		assertEquals("原来的", serverName(me));
		assertEquals("原来的", UserSPManager.getCurrentUser().getU_name());
	}

	@Test
	public void birthdayAndFinishWorkBeforeTheProfileHasComeAndKeepTheTags() {
		UserModel me = newUser("急性子");
		// The tags are set on the server and in the local user, so the two agree before the screen
		// opens.
		api("/api/user/update_user_info", "u_id", me.getU_id(), "u_kinds", "1,3");
		me.setU_kinds("1,3");
		loginAs(me);
		// HeldCalls keeps server answers back, so the profile has not arrived when the birthday
		// and save buttons are pressed.
		try (HeldCalls calls = new HeldCalls()) {
			UserEditActivity a = Robolectric.buildActivity(UserEditActivity.class).setup().get();
			a.findViewById(R.id.age).performClick();
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
			a.findViewById(R.id.btn_next).performClick();
			// Only the save call's answer is released; the screen must finish on that answer
			// alone.
			calls.send("/api/user/update_user_info");
			waitFor(a::isFinishing);
		}
		// Saving before the profile came must leave the server still holding the tags 1,3.
		assertEquals("1,3", api("/api/user/view_by_uid", "u_id", me.getU_id()).getAsJsonObject("data").get("u_kinds")
				.getAsString());
	}
}

package com.drarilia.ui.help;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarilia.AppTestCase;
import com.drarilia.model.UserModel;
import com.drarilia.ui.common.fragment.HelpFragment;
import com.drarilia.ui.common.fragment.MainSlidingmenuFragment;
import com.drarilia.ui.common.fragment.PersonalFragment;
import com.drarilia.ui.common.fragment.PostcardFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Setup shared by the help tests: areas, helps published, booked and commented through the server. */
public abstract class HelpTestCase extends AppTestCase {

	/**
	 * Each test is a fresh start of the app: the main screen's fragments are kept in static fields,
	 * which outlive a test under Robolectric.
	 */
	@Before
	public void forgetMainScreenFragments() {
		for (Class<?> c : new Class<?>[] { HelpFragment.class, PostcardFragment.class, PersonalFragment.class,
				MainSlidingmenuFragment.class })
			ReflectionHelpers.setStaticField(c, "instance", null);
	}

	/** The server's areas, as [ar_code, ar_name]. */
	protected static List<String[]> areas() {
		JsonArray data = api("/api/areas/get_all_areas").getAsJsonArray("data");
		List<String[]> list = new ArrayList<String[]>();
		for (int i = 0; i < data.size(); i++) {
			JsonObject a = data.get(i).getAsJsonObject();
			list.add(new String[] { a.get("ar_code").getAsString(), a.get("ar_name").getAsString() });
		}
		return list;
	}

	/** Publishes a help with the owner's own cash; returns its uh_id. */
	protected static String publish(UserModel owner, String cityCode, String description, int money) {
		server.addCash(owner.getU_id(), money);
		JsonObject reply = api("/api/help/publish_help", "uh_city", cityCode, "u_id", owner.getU_id(),
				"uh_description", description, "uh_money", money + "");
		return reply.getAsJsonObject("data").get("uh_id").getAsString();
	}

	protected static JsonObject book(UserModel user, String uhId) {
		return api("/api/help/add_rob_help", "uh_id", uhId, "u_id", user.getU_id());
	}

	protected static void comment(UserModel user, String uhId, String text) {
		api("/api/help_comment/add_help_comment", "u_id", user.getU_id(), "uh_id", uhId, "uhc_message", text,
				"uhc_re_u_id", "", "uhc_re_uhc_id", "");
	}

	protected static String cash(UserModel user) {
		return api("/api/help/get_cash_subsidy", "u_id", user.getU_id()).getAsJsonObject("data").get("u_cash")
				.getAsString();
	}

	/**
	 * Like waitFor, with the main looper's clock moving on as well, so that layout passes (new rows,
	 * popups) and animations run.
	 */
	protected static void waitShown(BooleanSupplier done) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return done.getAsBoolean();
		});
	}

	/** The popup shown last. */
	protected static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Texts of the shown TextViews under the view, in layout order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}

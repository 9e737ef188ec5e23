/*
 * Robolectric tests drive the main screen's help tab against a test server: they publish requests
 * through api and publish, open MainActivity, and check the list rows, paging, the area popup and
 * the location label. ShadowCityGeocoder is installed through @Config and makes every Geocoder
 * return the static addresses list. One test fills that list; forgetLocation empties it after each
 * test and resets the GlobalData city and coordinates, so no test sees another's location. The
 * helpers find, list, row and shown all read through main, so they work only after openMain, or a
 * test, has set it.
 */
package com.drarilia.ui.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarilia.HeldCalls;
import com.drarilia.R;
import com.drarilia.common.GlobalData;
import com.drarilia.model.AreasModel;
import com.drarilia.model.HelpInfoModel;
import com.drarilia.model.UserModel;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.common.MainActivity;
import com.drarilia.ui.help.HelpShowActivity;
import com.drarilia.ui.help.HelpTestCase;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@Config(shadows = HelpFragmentTest.ShadowCityGeocoder.class)
public class HelpFragmentTest extends HelpTestCase {

	/**
	 * Robolectric's ShadowGeocoder answers per Geocoder object, and GlobalData makes its own; this one
	 * answers every Geocoder with the test's address.
	 */
	@Implements(Geocoder.class)
	public static class ShadowCityGeocoder {
		/**
		 * Static so a test can fill it before MainActivity asks any Geocoder; it is replaced with
		 * an empty list after each test, so by default no address is found.
		 */
		static List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// The coordinates and maxResults are ignored, and the same list object is returned on
			// every call.
			return addresses;
		}
	}

	/**
	 * Left null until openMain or a test assigns it; any find helper used before that throws a
	 * NullPointerException.
	 */
	private MainActivity main;

	@After
	public void forgetLocation() {
		// GlobalData statics outlive the test, so a city located here would otherwise filter the
		// next test's list.
		ShadowCityGeocoder.addresses = new ArrayList<Address>();
		GlobalData.CITY_NAME = "";
		GlobalData.LATITUDE = 0;
		GlobalData.LONGITUDE = 0;
	}

	/** The main screen's content, where the help tab is. */
	private View find(int id) {
		// MainActivity hosts the tab's screen as a child activity registered as "content" in its
		// LocalActivityManager, so views are looked up there and not in main itself.
		return main.getLocalActivityManager().getActivity("content").findViewById(id);
	}

	private ListView list() {
		return (ListView) find(R.id.common_main_personal_list);
	}

	private String label() {
		return ((TextView) find(R.id.common_main_person_local_tv)).getText().toString();
	}

	private HelpInfoModel row(int i) {
		return (HelpInfoModel) list().getAdapter().getItem(i);
	}

	private List<String> shown() {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list().getAdapter().getCount(); i++)
			out.add(row(i).getUh_description());
		return out;
	}

	private void openMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Ready means the adapter holds at least one row and the progress view is GONE; an empty
		// list keeps the wait going, so the caller must have published at least one visible help.
		waitShown(() -> list() != null && list().getAdapter() != null && list().getAdapter().getCount() > 0
				&& find(R.id.common_main_vp_personal_pro).getVisibility() == View.GONE);
	}

	/** Every help the server lists for all cities. */
	private static int total() {
		// A page size of 100000 puts the whole list in one page, so this array's size is the row
		// count the screen should reach after paging to the end.
		return api("/api/help/list_help_info", "uh_city", "0", "page", "1", "prepage", "100000")
				.getAsJsonObject("data").getAsJsonArray("list").size();
	}

	/** Scrolls to the list's end, page after page, until it holds count rows. */
	private void scrollUntil(int count) {
		// At most 50 rounds, so a list that stops growing ends the loop instead of hanging; the
		// caller's assertEquals then reports the shortfall. Selecting the last row is what asks
		// for the next page.
		for (int n = 0; n < 50 && list().getAdapter().getCount() < count; n++) {
			list().setSelection(list().getAdapter().getCount() - 1);
			settle();
		}
	}

	@Test
	public void listShowsRowsTakesInTheNewestAtTheTopAndPagesOn() {
		UserModel owner = newUser("列表主人");
		loginAs(owner);
		String city = areas().get(0)[0];
		// 21 plain requests plus the subsidised one below make 22, more than the 20 rows the first
		// page is expected to hold.
		for (int i = 1; i <= 21; i++)
			publish(owner, city, "列表求助" + i, 5);
		server.addCash(owner.getU_id(), 40);
		JsonObject sub = api("/api/help/get_cash_subsidy11", "u_id", owner.getU_id()).getAsJsonObject("data");
		// Subsidy is a percent of the 40 cash, capped by maxmoney, using integer division: with
		// subsidy "25", 40*25/100 = 10, then min(10, maxmoney).
		int sys = Math.min(40 * Integer.parseInt(sub.get("subsidy").getAsString()) / 100, sub.get("maxmoney").getAsInt());
		// Published last, so it is the newest and expected as the top row of the first page.
		api("/api/help/publish_help11", "uh_city", city, "u_id", owner.getU_id(), "uh_description", "带补贴的求助",
				"uh_money", "40", "uh_sys_money", sys + "", "publishid", sub.get("publishid").getAsString());

		openMain();
		assertEquals(20, list().getAdapter().getCount());
		assertEquals("带补贴的求助", row(0).getUh_description());
		View first = list().getChildAt(0);
		assertEquals("列表主人", ((TextView) first.findViewById(R.id.common_main_personal_item_name)).getText().toString());
		assertEquals("带补贴的求助", ((TextView) first.findViewById(R.id.common_main_personal_item_msg)).getText().toString());
		// The prize text is the user's money plus the system subsidy, e.g. 40 + 10 = "50".
		assertEquals((40 + sys) + "",
				((TextView) first.findViewById(R.id.common_main_personal_item_prize)).getText().toString());
		assertEquals(R.drawable.dialogue_blue, shadowOf(first.findViewById(R.id.common_main_personal_item_prize_rl)
				.getBackground()).getCreatedFromResId());

		// a request published meanwhile slides in at the top on the next check
		publish(owner, city, "刚刚发布的求助", 80);
		// Advancing the main looper 20 seconds lets the screen's timed check for new requests run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		waitShown(() -> row(0).getUh_description().equals("刚刚发布的求助"));
		// The new row is added on top of the loaded page without dropping any: 20 + 1.
		assertEquals(21, list().getAdapter().getCount());

		list().performItemClick(list().getChildAt(0), 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(HelpShowActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(row(0).getUh_id(), detail.getStringExtra("uh_id"));

		// a page that fails to come (no network) is asked for again on the next scroll
		offline(() -> {
			list().setSelection(list().getAdapter().getCount() - 1);
			settle();
		});
		// The failed page adds no rows; the retry comes from the later scrolls.
		assertEquals(21, list().getAdapter().getCount());

		// near the end the next page is asked for with the last row's uh_id, until a page comes back empty
		int all = total();
		scrollUntil(all);
		assertEquals(all, list().getAdapter().getCount());
		// Rows run newest first, so the request published just before another comes right after
		// it.
		assertEquals("列表求助1", shown().get(shown().indexOf("列表求助2") + 1));
		// One more scroll at the end asks again, and the count must stay the same.
		list().setSelection(list().getAdapter().getCount() - 1);
		settle();
		assertEquals(all, list().getAdapter().getCount());

		// a city picked after the end was reached starts on a new first page, and pages on again
		find(R.id.common_main_person_local_rl).performClick();
		GridView grid = (GridView) latestPopup().getContentView().findViewById(R.id.common_main_personal_pop_gv);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The picked area starts over from a fresh first page of 20 rows.
		waitShown(() -> list().getAdapter().getCount() == 20);
		scrollUntil(all);
		assertEquals(all, list().getAdapter().getCount());
	}

	@Test
	public void listShowsWhenTheAreasFailToCome() {
		UserModel owner = newUser("断网者");
		loginAs(owner);
		publish(owner, areas().get(0)[0], "断网时的求助", 5);
		// Built but not set up yet, so main can be assigned before setup runs inside offline.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
		main = c.get();
		offline(() -> {
			// Setup runs offline, so the first areas and help list calls fail.
			c.setup();
			settle();
		});
		// back on the screen with the network back, the help list loads without the areas
		c.pause().resume();
		waitShown(() -> list().getAdapter() != null && shown().contains("断网时的求助")
				&& find(R.id.common_main_vp_personal_pro).getVisibility() == View.GONE);
		find(R.id.common_main_person_local_rl).performClick();
		// The area popup still opens though the areas were never loaded.
		assertTrue(latestPopup().isShowing());
	}

	@Test
	public void areasAndListAnsweredAfterTheMainScreenClosedAreDropped() {
		loginAs(newUser("早走者"));
		UserSPManager.ClearGuide();
		try (HeldCalls calls = new HeldCalls()) {
			// Calls made inside the try are held, so the screen is fully destroyed before any
			// answer reaches it.
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
			// The held answers are released only after the destroy; the test passes if handling
			// them raises nothing.
			calls.send("/api/areas/get_all_areas");
			calls.send("/api/help/list_help_info");
			settle();
		}
	}

	@Test
	public void areaGridFiltersTheListUnlocatedLabelSaysSo() {
		List<String[]> areas = areas();
		String[] here = areas.get(areas.size() - 1);
		String[] there = areas.get(areas.size() - 2);
		UserModel owner = newUser("筛选者");
		loginAs(owner);
		publish(owner, here[0], "这里的求助", 5);
		publish(owner, there[0], "那里的求助", 5);
		openMain();
		// The label shows the locating text first, then the failure text once 10 seconds pass with
		// no fix.
		assertEquals(main.getString(R.string.common_main_personal_is_located), label());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(main.getString(R.string.common_main_personal_located_fail), label());

		find(R.id.common_main_person_local_rl).performClick();
		PopupWindow pop = latestPopup();
		assertTrue(pop.isShowing());
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.common_main_personal_pop_gv);
		// The grid lists areas in the same order as areas(): element 0 of each entry is what
		// publish takes as the city, element 1 the name shown.
		int index = areas.size() - 1;
		assertEquals(here[1], ((AreasModel) grid.getAdapter().getItem(index)).getAr_name());
		grid.performItemClick(grid.getChildAt(index), index, index);
		assertFalse(pop.isShowing());
		assertEquals(here[1], label());
		waitShown(() -> shown().contains("这里的求助") && !shown().contains("那里的求助"));
	}

	@Test
	public void locatedCityFromTheLastFixFiltersTheList() {
		List<String[]> areas = areas();
		String[] here = areas.get(areas.size() - 3);
		UserModel owner = newUser("本地人");
		loginAs(owner);
		publish(owner, here[0], "本地的求助", 5);
		publish(owner, areas.get(0)[0], "外地的求助", 5);

		// The shadow geocoder ignores the coordinates, so any fix serves; it only has to be the
		// network provider's last known one.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.16);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		// The locality carries an extra suffix character; GlobalData keeps it as given, while the
		// label shows the bare area name, as the two checks below require.
		address.setLocality(here[1] + "市");
		ShadowCityGeocoder.addresses = Arrays.asList(address);

		openMain();
		assertEquals(here[1] + "市", GlobalData.CITY_NAME);
		waitShown(() -> label().equals(here[1]));
		waitShown(() -> shown().contains("本地的求助") && !shown().contains("外地的求助"));
	}
}

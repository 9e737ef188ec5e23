package com.drarilia.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * 全局参数: screen sizes, app version, card heights and the last known location.
 */
public class GlobalData {

	public static Context mContext;
	public static String APP_VERSION = "";
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static int STATUS_BAR_HEIGHT;
	/** 全屏卡片高度 (width 4:3 card at full screen width) */
	public static int FULL_SCREEN_CARD_HEIGHT;
	/** 明信片页中卡片高度 */
	public static int POSTCARD_HEIGHT;
	public static double LATITUDE;
	public static double LONGITUDE;
	public static String CITY_NAME = "";

	public static void init(Activity activity) {
		mContext = activity.getApplicationContext();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		STATUS_BAR_HEIGHT = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
		FULL_SCREEN_CARD_HEIGHT = SCREEN_WIDTH * 4 / 3;
		POSTCARD_HEIGHT = FULL_SCREEN_CARD_HEIGHT * 3 / 4;
		try {
			APP_VERSION = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		initLocation();
	}

	/**
	 * 定位: the platform's last known fix, and the city name for it.
	 */
	private static void initLocation() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime()))
					last = l;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// init runs for every screen: a fix whose city is known is not looked up again
		if (last == null || (last.getLatitude() == LATITUDE && last.getLongitude() == LONGITUDE && !CITY_NAME.isEmpty()))
			return;
		LATITUDE = last.getLatitude();
		LONGITUDE = last.getLongitude();
		try {
			List<Address> list = new Geocoder(mContext).getFromLocation(LATITUDE, LONGITUDE, 1);
			if (list != null && list.size() > 0 && list.get(0).getLocality() != null)
				CITY_NAME = list.get(0).getLocality();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

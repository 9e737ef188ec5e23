/*
 * Keeps the signed-in user's profile and the per-screen tutorial flags in one private
 * SharedPreferences file named "login", opened once when the class loads. Every value is stored as
 * a string and read back with "" as the default. saveLogin writes eleven UserModel fields under
 * fixed keys, and getCurrentUser rebuilds a UserModel from the same eleven keys. ClearLogin blanks
 * those keys and several more. Each tutorial flag holds the app version in which that tutorial was
 * finished, so its check turns false again whenever GlobalData.APP_VERSION changes.
 */
package com.drarilia.sp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.drarilia.common.GlobalData;
import com.drarilia.model.UserModel;
import com.yj.util.AppUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UserSPManager {
	public static final String UID = "uid";// 用户ID
	public static final String CLASSID = "cl_id";// 班级ID
	public static final String STUDENTID = "su_id";// 学员ID
	public static final String GRID = "gr_id";// 团队ID
	public static final String UNAME = "uname";// 用户名
	public static final String AVATARKEY = "avatarkey";// 头像标识
	public static final String TEL = "tel";
	public static final String MOBLILE = "mobile";
	public static final String ISLOCATIONTOGGLE = "islocationtoggle";// 是否开启位置服务
	public static final String ISNOTIFICATIONTOGGLE = "isnotificationtoggle";// 是否开启通知服务
	public static final String THELASTFINDDATE = "thelastfinddate";// 最后同步时间
	public static final String ISPARTNERREGISTERED = "isPartnerRegistered";// 是否是合作方用户
	public static final String PARTNER_TYPE = "u_partner_type";// 合作类型
	public static final String UAPNSENABLE = "uapnsenable";// 是否可以推送
	public static final String QQ = "qq";
	public static final String WEIBO = "weibo";
	public static final String WEIXIN = "weixin";
	public static final String ACCESSKEY = "accesskey";
	public static final String ACCESSID = "accessid";
	public static final String ISTHIRDLOGIN = "isThirdLogin";// 是否第三方登录
	public static final String ISTHIRDAUTH = "isthirdauth";// 是否绑定qq, weibo, 微信
	public static final String GUANGZHUUIDS = "guangzhuuids";// 关注的uids
	public static final String PROFILE_IMAGE_QN = "profile_image_qn";
	public static final String FINDCOUNT = "findcount";// 发现次数
	public static final String UAGE = "uage";
	public static final String UGENDER = "ugender";
	public static final String UBIRTHDAY = "ubirthday";
	public static final String ST_NAME = "st_name";
	public static final String ST_AVATER_KEY = "st_avatar_key";
	public static final String ST_GENDER = "st_gender";
	public static final String U_API_TOKEN = "u_api_token";
	public static final String U_KINDS = "u_kind";// 用户类型
	public static final String U_IS_GUIDE="uisguide";
	public static final String DREAM = "dream";
	public static final String EMAIL = "email";
	/**
	 * Created during class initialisation, so AppUtil.getContext() must already return a context
	 * before any member of this class is first used; every method shares this one instance.
	 */
	private static final SharedPreferences spLogin = AppUtil.getContext()
			.getSharedPreferences("login", Activity.MODE_PRIVATE);
	public static final String ISFIRSTOPEN = "isfirstopen";
	
	public static final String IS_PERSONAL_GUIDE_VERSION = "is_personal_guide_version";
	public static final String IS_HELP_GUIDE_VERSION = "is_help_guide_version";
	public static final String IS_POSTCARD_GUIDE_VERSION = "is_postcard_guide_version";
	public static final String IS_POSTCARDSHARED_GUIDE_VERSION = "is_postcardshared_guide_version";
	
	/**
	 * 清除新手教育
	 */
	public static void ClearGuide(){
		// Writes "0" to all four tutorial keys in a single commit, so each is*Guide check then
		// compares "0" with the current version and reports its tutorial as not yet seen.
		Editor edit = spLogin.edit();
		edit.putString(IS_POSTCARD_GUIDE_VERSION,"0" );
		edit.putString(IS_HELP_GUIDE_VERSION, "0");
		edit.putString(IS_PERSONAL_GUIDE_VERSION, "0");
		edit.putString(IS_POSTCARDSHARED_GUIDE_VERSION, "0");
		edit.commit();
	}
	
	/**
	 * 往sharedpreferance中保存用户登录信息
	 */
	public static void saveLogin(UserModel userModel) {
		// The map pairs each preference key with a UserModel getter. getCurrentUser must read the
		// same keys with the matching setters, so a field added or removed here has to change
		// there too.
		Map<String, String> userMap = new HashMap<String, String>();
		userMap.put(UID, userModel.getU_id());// 用户ID
		userMap.put(AVATARKEY, userModel.getU_avatar_path());// 头像标识
		userMap.put(MOBLILE, userModel.getU_mobile());
		userMap.put(UNAME, userModel.getU_name());
		userMap.put(UGENDER, userModel.getU_sex());
		userMap.put(DREAM, userModel.getDream());
		userMap.put(UBIRTHDAY, userModel.getU_birthday());
		userMap.put(UAPNSENABLE, userModel.getU_is_apns_enable());
		userMap.put(ACCESSID, userModel.getU_access_id());
		userMap.put(U_IS_GUIDE, userModel.getU_is_guide());
		userMap.put(U_KINDS, userModel.getU_kinds());
		// HashMap iteration order is unspecified, and each value is committed by its own
		// saveVlaueByKey call rather than in one batch. A null getter result passed to putString
		// removes that key, so later reads give "".
		Set<String> keys = userMap.keySet();
		for (String key : keys) {
			saveVlaueByKey(key, userMap.get(key));
		}
	}
	
	/**
	 * Returns true only when the stored value equals GlobalData.APP_VERSION, and a missing key
	 * reads as "0". Example: after postcardGuideComplete the key holds the running version, so
	 * this stays true until the app runs under a different version string.
	 */
	public static boolean isPostcardGuide(){
		String ispostcardGuide = spLogin.getString(IS_POSTCARD_GUIDE_VERSION, "0");
		if(GlobalData.APP_VERSION.equals(ispostcardGuide)){
			return true;
		}
		return false;
	}
	
	public static boolean isHelpGuide(){
		String isHelpGuide = spLogin.getString(IS_HELP_GUIDE_VERSION, "0");
		if(GlobalData.APP_VERSION.equals(isHelpGuide)){
			return true;
		}
		
		return false;
	}
	
	public static boolean isPersonalGuide(){
		String isPersonalGuide = spLogin.getString(IS_PERSONAL_GUIDE_VERSION, "0");
		if(GlobalData.APP_VERSION.equals(isPersonalGuide)){
			return true;
		}
		
		return false;
	}
	
	public static boolean isPostcardSharedGuide(){
		String ispostcardSharedGuide = spLogin.getString(IS_POSTCARDSHARED_GUIDE_VERSION, "0");
		if(GlobalData.APP_VERSION.equals(ispostcardSharedGuide)){
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Stamps the current app version as the postcard tutorial's completion marker. commit() writes
	 * synchronously on the calling thread, and its boolean result is not checked.
	 */
	public static void postcardGuideComplete(){
		spLogin.edit().putString(IS_POSTCARD_GUIDE_VERSION, GlobalData.APP_VERSION).commit();
	}
	
	public static void helpGuideComplete(){
		spLogin.edit().putString(IS_HELP_GUIDE_VERSION, GlobalData.APP_VERSION).commit();
	}
	
	public static void personalGuideComplete(){
		spLogin.edit().putString(IS_PERSONAL_GUIDE_VERSION, GlobalData.APP_VERSION).commit();
	}
	
	public static void postcardSharedGuideComplete(){
		spLogin.edit().putString(IS_POSTCARDSHARED_GUIDE_VERSION, GlobalData.APP_VERSION).commit();
	}
	
	/**
	 * 取当前登录用户
	 */
	public static UserModel getCurrentUser() {
		// Builds a fresh UserModel from storage on each call, so changes to the returned object
		// persist only if it is passed to saveLogin. Fields that were never saved come back as "".
		UserModel user = new UserModel();
		user.setU_id(getVlaueByKey(UID));
		user.setU_avatar_path(getVlaueByKey(AVATARKEY));
		user.setU_mobile(getVlaueByKey(MOBLILE));
		user.setU_name(getVlaueByKey(UNAME));
		user.setU_sex(getVlaueByKey(UGENDER));
		user.setDream(getVlaueByKey(DREAM));
		user.setU_birthday(getVlaueByKey(UBIRTHDAY));
		user.setU_is_apns_enable(getVlaueByKey(UAPNSENABLE));
		user.setU_access_id(getVlaueByKey(ACCESSID));
		user.setU_is_guide(getVlaueByKey(U_IS_GUIDE));
		user.setU_kinds(getVlaueByKey(U_KINDS));
		return user;
	}
	

	/**
	 * This is the shared read path for any key in the login file. A missing key yields "" rather
	 * than null, so callers test for emptiness.
	 */
	public static String getVlaueByKey(String key) {
		return spLogin.getString(key, "");
	}

	public static void saveVlaueByKey(String key, String value) {
		spLogin.edit().putString(key, value).commit();

	}

	/**
	 * 清除
	 */
	public static void ClearLogin() {
		// Each key is blanked with its own edit and commit. ISFIRSTOPEN and the four tutorial
		// version keys are left untouched, so clearing the login keeps the first-open and tutorial
		// state.
		spLogin.edit().putString(UID, "").commit();
		spLogin.edit().putString(TEL, "").commit();
		spLogin.edit().putString(ISLOCATIONTOGGLE, "").commit();
		spLogin.edit().putString(ISNOTIFICATIONTOGGLE, "").commit();
		spLogin.edit().putString(FINDCOUNT, "").commit();
		spLogin.edit().putString(THELASTFINDDATE, "").commit();
		spLogin.edit().putString(ISPARTNERREGISTERED, "").commit();
		spLogin.edit().putString(PARTNER_TYPE, "").commit();
		spLogin.edit().putString(UAPNSENABLE, "").commit();
		spLogin.edit().putString(QQ, "").commit();
		spLogin.edit().putString(WEIBO, "").commit();
		spLogin.edit().putString(WEIXIN, "").commit();
		spLogin.edit().putString(ACCESSKEY, "").commit();
		spLogin.edit().putString(ACCESSID, "").commit();
		spLogin.edit().putString(U_IS_GUIDE, "").commit();
		spLogin.edit().putString(U_KINDS, "").commit();
		spLogin.edit().putString(DREAM, "").commit();
		spLogin.edit().putString(UNAME, "").commit();
		spLogin.edit().putString(AVATARKEY, "").commit();
		spLogin.edit().putString(MOBLILE, "").commit();
		spLogin.edit().putString(UGENDER, "").commit();
		spLogin.edit().putString(UBIRTHDAY, "").commit();

	}

}

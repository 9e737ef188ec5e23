package com.drarilia.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarilia.common.Messages;
import com.drarilia.db.dao.PostcardDAO;
import com.drarilia.model.UserModel;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.common.MainActivity;
import com.drarilia.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.yj.chat.imbase.IMMain;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.ToastUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * 第三方登录: QQ and Sina Weibo through the Umeng social service "com.umeng.login" that LoginActivity
 * configures; WeChat by the authorisation code that wxapi.WXEntryActivity keeps in WXEntryActivity.code.
 * A cancelled or refused authorisation shows Messages.MINE_AUTHORIZA_CANEL.
 * <p>
 * Server sign-in: the API has no endpoint of its own for a platform account, and register needs a
 * phone number and an SMS code, which a platform identity does not have. So the identity goes to
 * /api/user/login in place of phone and password: one of "qq" / "weibo" / "weixin" = the platform's
 * user id, and "accesskey" = its access token. For WeChat both are the authorisation code: exchanging
 * it for the user id needs the app secret, which only a server may hold, so the server does it. The
 * reply is LoginAction's: code 0 with the user in data, else its message is shown.
 * <p>
 * On code 0 the user is saved as by LoginAction, the identity under UserSPManager's QQ / WEIBO /
 * WEIXIN, ACCESSKEY and ISTHIRDLOGIN ("1"), then chat login, JPush alias, and MainActivity in place of
 * the login screen.
 */
public class UMLoginUtils {

	public static void qqLogin(Activity activity) {
		oauth(activity, SHARE_MEDIA.QQ, UserSPManager.QQ);
	}

	public static void weiboLogin(Activity activity) {
		oauth(activity, SHARE_MEDIA.SINA, UserSPManager.WEIBO);
	}

	/**
	 * 微信授权登录: takes the code once (clears WXEntryActivity.code) and signs in with it.
	 */
	public static void wxgetshouquan(Activity activity) {
		String code = WXEntryActivity.code;
		WXEntryActivity.code = null;
		login(activity, UserSPManager.WEIXIN, code, code);
	}

	private static void oauth(final Activity activity, SHARE_MEDIA platform, final String key) {
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		mController.doOauthVerify(activity, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					login(activity, key, value.getString("uid"), value.getString("access_token"));
				} else {
					ToastUtils.show(activity, Messages.MINE_AUTHORIZA_CANEL);
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				ToastUtils.show(activity, Messages.MINE_AUTHORIZA_CANEL);
			}
		});
	}

	private static void login(final Activity activity, final String key, final String id, final String accessKey) {
		EncryptRequestParams params = new EncryptRequestParams();
		params.put(key, id);
		params.put("accesskey", accessKey);
		String urlKey = "http://api.app.example/api/user/login";
		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(), new FirstCacheHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						Gson gson = new GsonBuilder().create();
						Type userType = new TypeToken<UserModel>() {
						}.getType();
						UserModel user = gson.fromJson(jsonObject.getJSONObject("data").toString(), userType);
						UserSPManager.saveLogin(user);
						UserSPManager.saveVlaueByKey(key, id);
						UserSPManager.saveVlaueByKey(UserSPManager.ACCESSKEY, accessKey);
						UserSPManager.saveVlaueByKey(UserSPManager.ISTHIRDLOGIN, "1");
						UserSPManager.ClearGuide();
						IMMain.getInstance().login();
						JpushUtil.setJpushAlias(user.getU_id());
						// 登录成功后，清除浏览记录
						PostcardDAO.getInstance(activity).cloearDB();
						activity.startActivity(new Intent(activity, MainActivity.class));
						activity.finish();
					} else {
						ToastUtils.show(activity, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}

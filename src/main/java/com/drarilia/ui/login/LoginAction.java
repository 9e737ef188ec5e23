/*
 * Phone-and-password login screen. checkuser validates the input locally, then userLogin posts
 * encrypted credentials to the login endpoint. On a reply with code 0, the "data" object is parsed
 * into a UserModel with Gson and stored through UserSPManager. Guide state is then cleared, the IM
 * and push alias are set up, and local postcard data is wiped before RESULT_OK is set and the
 * screen closes. The login button and Enter in the password field take the same path, and a
 * forgot-password link opens ForgetPassActivity.
 */
package com.drarilia.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.CommonAndroid;
import com.drarilia.common.Messages;
import com.drarilia.db.dao.PostcardDAO;
import com.drarilia.model.UserModel;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.BaseActivity;
import com.drarilia.util.JpushUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.yj.chat.imbase.IMMain;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.ToastUtils;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 登录页面
 */
public class LoginAction extends BaseActivity {
	private TextView forgetpass;
	private EditText et_phone;
	private EditText et_password;

	private Button btn_login_pop;
	Gson gson = new GsonBuilder().create();
	/**
	 * The anonymous TypeToken subclass captures UserModel as a reflective Type for gson.fromJson.
	 */
	Type userType = new TypeToken<UserModel>(){
		}.getType();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_pop);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_login_pop = (Button) findViewById(R.id.btn_login_pop);
		forgetpass  = (TextView) findViewById(R.id.forgetpass);		
		
		forgetpass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent forgetpass = new Intent(LoginAction.this, ForgetPassActivity.class);
				intentTo(forgetpass);
			}
		});				
		
		btn_pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeActivity();
			}
		});
		btn_login_pop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkuser()) {
					userLogin();
				}
			}
		});
		et_password.setOnKeyListener(onKey);
	}

	/**
	 * Credentials are trimmed here the same way checkuser trims them, so what was validated is
	 * what gets sent.
	 */
	private void userLogin() {
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("u_mobile", et_phone.getText().toString().trim());
		params.put("u_login_pwd", et_password.getText().toString().trim());
		String urlKey = "http://api.app.example/api/user/login";
		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(), new FirstCacheHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			// Only delegates to the superclass. No message is shown here, so the screen stays as
			// it was for a retry.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						// getJSONObject throws JSONException when "data" is missing. That is
						// caught below, and nothing is saved.
						JSONObject json_data = jsonObject.getJSONObject("data");
						UserModel user = gson.fromJson(json_data.toString(),userType);							
									// The user is stored before the push alias is set from its
									// u_id.
									UserSPManager.saveLogin(user);
									UserSPManager.ClearGuide();
									// 登录环信
									IMMain.getInstance().login();
									//极光推送
									JpushUtil.setJpushAlias(user.getU_id());
									// LoginActivity's result handler decides success from the
									// stored user id rather than from this result code.
									setResult(RESULT_OK);
									//登录成功后，清除浏览记录
									PostcardDAO dao = PostcardDAO.getInstance(LoginAction.this);
									dao.cloearDB();									
									closeActivity();
						} else {
							// Every nonzero code maps to the same phone-or-password message; the
							// server's own message is not shown.
							ToastUtils.show(getApplicationContext(), Messages.LOGIN_PHONE_OR_PASSWORD_ERROR);
						}
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
		});
	}

	/**
	 * Returns true only when the phone passes isMobile and the trimmed password is 6 to 16
	 * characters long. For example, "abc" shows LOGIN_PASSWORD_IN_6_16 and returns false, while an
	 * empty password gets its own LOGIN_POSSWORD_NULL message.
	 */
	private boolean checkuser() {
		boolean valid = false;
		String phone = et_phone.getText().toString().trim();
		if (!CommonAndroid.isMobile(phone)) {
			ToastUtils.show(getApplicationContext(), Messages.LOGIN_PHONE_NEED_FORMAT);
		} else {
			String password = et_password.getText().toString().trim();
			if (password.equals("")) {
				ToastUtils.show(getApplicationContext(), Messages.LOGIN_POSSWORD_NULL);
			} else if (password.length() < 6 || password.length() > 16) {
				ToastUtils.show(getApplicationContext(), Messages.LOGIN_PASSWORD_IN_6_16);
			} else {
				valid = true;
			}
		}
		return valid;
	}
    View.OnKeyListener onKey = new View.OnKeyListener() {
	        // 重写onKey方法
	    public boolean onKey(View v, int keyCode, KeyEvent event) {
	            // Enter acts once per press, on key down
	            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
	                if(checkuser()){
	                    userLogin();
	                }
	            // Returning false leaves the key event unconsumed, so default key handling
	            // continues.
	            return false ;
	    }
    };	
}

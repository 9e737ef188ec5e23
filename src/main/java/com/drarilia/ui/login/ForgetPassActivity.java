/*
 * Password reset screen: the user requests an SMS code for a phone number, then submits phone,
 * code and new password to a reset endpoint. getCode and reset_psw each post encrypted parameters
 * through HttpCacheUtil and read the JSON "code" field, where 0 means success. Once a code is
 * sent, a 60-second TimeCount disables the code button and shows the seconds left. The static
 * SmsHandler lets other code push a received code into the code field while this screen is on top.
 * The submit button is made unclickable during a submission and re-enabled when validation fails,
 * the request fails, or the reply's code is read.
 */
package com.drarilia.ui.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.CommonAndroid;
import com.drarilia.common.Messages;
import com.drarilia.model.UserModel;
import com.drarilia.ui.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 找回密码页面
 */
public class ForgetPassActivity extends BaseActivity{
	/**
	 * Set to 1 once a code has been sent. Because it is static, it outlives this activity
	 * instance, and nothing here resets it.
	 */
	public static int FORGETPASS_CODE = 0;
	private Button btn_register;
	private EditText et_phone;
	private EditText et_password, et_code, et_confirm_password;
	Gson gson = new GsonBuilder().create();
	Type userType = new TypeToken<UserModel>(){
		}.getType();	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpass);
		// Each onCreate replaces the static handler. It holds only a weak reference, so the static
		// field does not keep a finished activity alive.
		handler = new SmsHandler(this);
		et_code_btn = (TextView) findViewById(R.id.et_code_btn);
		// 60000 ms total with 1000 ms ticks: the first tick shows about 60秒 and the label counts
		// down once per second.
		time = new TimeCount(60000, 1000);
		et_code_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is installed before et_phone is looked up. That is fine because no
				// click can arrive until onCreate has returned.
				if(CommonAndroid.isMobile(et_phone.getText().toString().trim())){
					getCode();
				}else{
					ToastUtils.show(getApplicationContext(),Messages.LOGIN_WRITE_11_NUM);
				}
			}
		});				
		et_phone = (EditText) findViewById(R.id.et_phone);		
		et_password = (EditText) findViewById(R.id.et_password);		
		et_code = (EditText) findViewById(R.id.et_code);	
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_register = (Button) findViewById(R.id.btn_register);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);			
		btn_pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeActivity();
			}
		});			
		btn_register.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				// Disabling before validation blocks a second submit from a double tap. Every path
				// below either re-enables it or starts the request.
				btn_register.setClickable(false);
				CommonAndroid.hideKeywordMethod(ForgetPassActivity.this);
				if(checkuser()){					
					reset_psw();
				}
				else{
					btn_register.setClickable(true);
				}				
			}
		});
		et_confirm_password.setOnKeyListener(onKey);
	}
	
	/**
	 * Checks run in a fixed order: phone format, code present and numeric, trimmed password length
	 * 6 to 16, then confirmation equal to the password. The first failure shows its toast and
	 * returns false. For example, password "12345" (length 5) fails with LOGIN_PASSWORD_HINT, the
	 * same message shown for an empty password.
	 */
	private boolean checkuser() {
		String phone = et_phone.getText().toString().trim();
		String password;
		String confirm_password;
		if(!CommonAndroid.isMobile(phone)){
			ToastUtils.show(getApplicationContext(),Messages.LOGIN_WRITE_11_NUM);
			return false;
		}else{			
			String codestr = et_code.getText().toString().trim();
			if("".equals(codestr)) {
				ToastUtils.show(getApplicationContext(),Messages.LOGIN_SECURITY_NUM);
				return false;
			}else if(!CommonAndroid.isNumeric(codestr)){
				ToastUtils.show(getApplicationContext(),Messages.LOGIN_SECURITY_NUM_ERROR);
				return false;
			}else{
				password = et_password.getText().toString().trim();		
				if(password.equals("")){
					ToastUtils.show(getApplicationContext(),Messages.LOGIN_PASSWORD_HINT);			
					return false;
				}else if(password.length() < 6 || password.length() > 16){
					ToastUtils.show(getApplicationContext(),Messages.LOGIN_PASSWORD_HINT);			
					return false;
				}
			}
		}
		// This point is reached only when every earlier branch has passed, so password is always
		// assigned here.
		confirm_password = et_confirm_password.getText().toString().trim();
		if(!confirm_password.equals(password)){
			ToastUtils.show(getApplicationContext(),Messages.LOGIN_POSSWORD_NOMATCH);
			return false;
		}
		return true;
	}
	/**
	 * Fields are read again at send time and trimmed exactly as checkuser trimmed them, so the
	 * validated values are the ones sent.
	 */
	private void reset_psw() {
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("mobile", et_phone.getText().toString().trim());
		params.put("smscode", et_code.getText().toString().trim());
		params.put("u_login_pwd", et_password.getText().toString().trim());
		String urlKey = "http://api.app.example/api/user/reset_psw";
		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(), new FirstCacheHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			// A failed request or a reply that is not JSON lets the user try again.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				btn_register.setClickable(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				btn_register.setClickable(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {		
					try {
						int code = jsonObject.getInt("code");
						if (code == 0) {
							btn_register.setClickable(true);
							ToastUtils.show(getApplicationContext(),Messages.LOGIN_TO_LOGIN);
							// A reply with code 0 means the reset took effect: the user is told to
							// log in and the screen closes.
							closeActivity();
						} else {
							btn_register.setClickable(true);
							// For any other code, the server's message text is shown as is.
							ToastUtils.show(getApplicationContext(), jsonObject.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		});
	}
	/***
	 * 获取验证码
	 */
	private void getCode() {
		// Only a reply with code 0 starts the countdown. A rejected request leaves the code button
		// clickable for another try.
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("mobile", et_phone.getText().toString().trim());
		String urlKey = "http://api.app.example/api/user/get_sms_code";
		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(), new FirstCacheHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
					try {
						int code = jsonObject.getInt("code");
						if (code == 0) {
							// Starting the timer disables the code button from its first tick
							// until onFinish.
							time.start();
							FORGETPASS_CODE = 1;
							ToastUtils.show(getApplicationContext(),Messages.LOGIN_MSG_SENDED);
						} else {
							ToastUtils.show(getApplicationContext(), jsonObject.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		});
	}
	
    /**
     * Pressing Enter in the confirm field runs the same validate-then-submit path as the button,
     * including the disable and re-enable steps.
     */
    View.OnKeyListener onKey = new View.OnKeyListener() {
	        // 重写onKey方法
	    public boolean onKey(View v, int keyCode, KeyEvent event) {
	            // Enter acts once per press, on key down
	            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					btn_register.setClickable(false);
	                if(checkuser()){					
	                    reset_psw();
	                }
					else{
						btn_register.setClickable(true);
					}
	            }
	            // Returning false leaves the key event unconsumed, so the field's default Enter
	            // handling still runs.
	            return false ;
	    }
    };
	private TimeCount time;
	private TextView et_code_btn;

	
	public static SmsHandler handler;

	
	/**
	 * A static nested class has no implicit reference to the activity; it reaches it only through
	 * the weak reference.
	 */
	public static class SmsHandler extends Handler {
		private WeakReference<ForgetPassActivity> activityRef;
		
		public SmsHandler(ForgetPassActivity activity) {
			activityRef = new WeakReference<ForgetPassActivity>(activity);
		}
		
		public void handleMessage(Message msg) {
			ForgetPassActivity activity = activityRef.get();
			
			switch (msg.what) {
			case VERIFICATION_CODE:
				// The message is dropped when the activity has been collected or is not in the
				// foreground.
				if(activity!=null&&activity.onTop){
					// The sender must put a String in msg.obj, or this cast throws.
					activity.et_code.setText((String) msg.obj);
				}
				break;
			}
		}
	}
	
		
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the original label and lets the user request a new code.
			et_code_btn.setText("获取验证码");
			et_code_btn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabling on every tick keeps the button unclickable for the whole countdown. The
			// label uses integer division, so 59400 ms shows "59秒".
			et_code_btn.setClickable(false);
			et_code_btn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
/**
 * The msg.what value senders must use for SmsHandler to fill in the code.
 */
public static final int VERIFICATION_CODE = 2;
	
	
}

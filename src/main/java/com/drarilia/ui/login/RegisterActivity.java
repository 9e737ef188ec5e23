/*
 * Registers a new account from a phone number, an SMS code and a password. The code button asks
 * the server to send a code. On success it starts a 60-second TimeCount that keeps the button
 * disabled and shows the seconds left, and SmsHandler can fill the code box from a message. The
 * register button, or Enter in the code box, checks agreed and runs checkuser; if that passes,
 * userRegister posts the form. A successful reply is parsed into a UserModel and saved as the
 * login, then the screen sets RESULT_OK and closes.
 */
package com.drarilia.ui.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

  /**
   * Static, so a sender can reach the current screen without holding a reference to it; each
   * onCreate replaces it with a handler for the new instance.
   */
  public static SmsHandler handler;

  Gson gson = new GsonBuilder().create();
  /**
   * TypeToken captures UserModel as a Type so gson can turn the data object of the register reply
   * into a UserModel.
   */
  Type userType = new TypeToken<UserModel>() {
  }.getType();
  /**
   * 验证码
   */
  private EditText et_code;
  /**
   * 获取验证码按钮
   */
  private TextView et_code_btn;
  /**
   * 手机号码号码
   */
  private EditText et_phone;
  /**
   * 密码
   */
  private EditText et_password;

  /**
   * 注册按钮
   */
  private Button btn_register;
  /**
   * Message.what value that SmsHandler treats as a verification code carried as a String in
   * msg.obj.
   */
  public static final int VERIFICATION_CODE = 1;
  private TimeCount time;

  /**
   * 同意协议
   */
  private TextView register_service;
  private static final int SERVICE_CODE = 994;
  /**
   * 1 means the terms are accepted, and both register paths refuse to submit otherwise. It starts
   * at 1, and onActivityResult sets it to 1 again.
   */
  private int agreed = 1;


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.register);
    handler = new SmsHandler(this);
    et_code_btn = (TextView) findViewById(R.id.et_code_btn);
    // 60000 ms in 1000 ms steps gives about sixty ticks, each showing the whole seconds left.
    time = new TimeCount(60000, 1000);
    et_code_btn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // A code is requested only for a number that passes isMobile; otherwise the phone hint is
        // shown and no request is made.
        if (CommonAndroid.isMobile(et_phone.getText().toString().trim())) {
          getCode();
        } else {
          ToastUtils.show(getApplicationContext(), Messages.LOGIN_WRITE_11_NUM);
        }
      }
    });

    btn_pre = (TextView) findViewById(R.id.btn_pre);
    btn_pre.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        closeActivity();
      }
    });
    et_phone = (EditText) findViewById(R.id.et_phone);
    et_password = (EditText) findViewById(R.id.et_password);
    et_code = (EditText) findViewById(R.id.et_code);
    btn_register = (Button) findViewById(R.id.btn_register);
    register_service = (TextView) findViewById(R.id.register_service);
    // Enter in the code box acts like a tap on the register button; see onKey.
    et_code.setOnKeyListener(onKey);
    btn_register.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        if (agreed != 1) {
          Toast.makeText(getApplicationContext(), Messages.LOGIN_READ_TOS, Toast.LENGTH_SHORT)
              .show();
        } else {
          // Disabled before validation so a second tap cannot submit again. It is enabled again
          // when validation fails, the server returns a nonzero code or the request fails.
          btn_register.setClickable(false);
          CommonAndroid.hideKeywordMethod(RegisterActivity.this);
          if (checkuser()) {
            userRegister();
          } else {
            btn_register.setClickable(true);
          }
        }
      }
    });
    register_service.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        Intent AgreeService = new Intent();
        AgreeService.setClass(RegisterActivity.this, AgreeServiceActivity.class);
        intentToResult(AgreeService, SERVICE_CODE);
      }
    });
  }

  /**
   * Checks the phone, then the code, then the password, and toasts only the first failure; it
   * returns true only when all three pass. The code must be non-empty and numeric. The trimmed
   * password must be 6 to 16 characters, so "12345" (5 characters) fails and "123456" passes.
   */
  private boolean checkuser() {
    String phone = et_phone.getText().toString().trim();
    boolean valid = false;
    if (CommonAndroid.isMobile(phone)) {
      String codestr = et_code.getText().toString().trim();
      if (!"".equals(codestr)) {
        if (CommonAndroid.isNumeric(codestr)) {
          String password = et_password.getText().toString().trim();
          if (password.equals("")) {
            ToastUtils.show(getApplicationContext(), Messages.LOGIN_PASSWORD_HINT);
          } else if (password.length() < 6 || password.length() > 16) {
            ToastUtils.show(getApplicationContext(), Messages.LOGIN_PASSWORD_HINT);
          } else {
            valid = true;
          }
        } else {
          ToastUtils.show(getApplicationContext(), Messages.LOGIN_SECURITY_NUM_ERROR);
        }
      } else {
        ToastUtils.show(getApplicationContext(), Messages.LOGIN_SECURITY_NUM);
      }
    } else {
      ToastUtils.show(getApplicationContext(), Messages.LOGIN_WRITE_11_NUM);
    }
    return valid;
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case SERVICE_CODE: {
        // Any return from the terms screen sets agreed to 1 and swaps in the checked icon,
        // whatever resultCode holds. setBounds is needed because setCompoundDrawables draws a
        // drawable only within its bounds.
        agreed = 1;
        Drawable drawable = getResources().getDrawable(R.drawable.agreed_hover);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        register_service.setCompoundDrawables(drawable, null, null, null);
        break;
      }
    }
  }

  /**
   * Sends the trimmed phone number to the SMS code endpoint. Only code 0 starts the countdown, so
   * after a server refusal the button stays usable and the server's message is shown instead.
   */
  private void getCode() {
    EncryptRequestParams params = new EncryptRequestParams();
    params.put("mobile", et_phone.getText().toString().trim());
    String urlKey = "https://api.app.example/api/user/get_sms_code";
    HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(), new FirstCacheHandler() {
      @Override public void onStart() {
        super.onStart();
      }

      @Override public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        try {
          int code = jsonObject.getInt("code");
          if (code == 0) {
            time.start();
            ToastUtils.show(getApplicationContext(), Messages.LOGIN_MSG_SENDED);
          } else {
            ToastUtils.show(getApplicationContext(), jsonObject.getString("message"));
          }
        } catch (JSONException e) {
          // A reply without an int code, or without a message when code is nonzero, throws here
          // and is only logged.
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Holds the activity weakly so a pending message does not keep a closed screen alive.
   */
  public static class SmsHandler extends Handler {

    private WeakReference<RegisterActivity> activityRef;

    public SmsHandler(RegisterActivity activity) {
      activityRef = new WeakReference<RegisterActivity>(activity);
    }

    @Override public void handleMessage(Message msg) {
      RegisterActivity activity = activityRef.get();
      switch (msg.what) {
        case VERIFICATION_CODE: {
          // The text is set only while the activity still exists and its onTop flag is true;
          // otherwise the code is dropped.
          if (activity != null && activity.onTop) {
            activity.et_code.setText((String) msg.obj);
          }
          break;
        }
      }
    }
  }


  /**
   * An inner, not static, class so it can reach et_code_btn of the owning activity.
   */
  class TimeCount extends CountDownTimer {

    public TimeCount(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    /**
     * When the minute is over, the button gets its label back and can be tapped again.
     */
    @Override public void onFinish() {
      et_code_btn.setText("获取验证码");
      et_code_btn.setClickable(true);
    }

    /**
     * Disables the button on each tick and shows whole seconds by integer division; for example,
     * 42500 ms shows 42 with the seconds suffix.
     */
    @Override public void onTick(long millisUntilFinished) {
      et_code_btn.setClickable(false);
      et_code_btn.setText(millisUntilFinished / 1000 + "秒");
    }
  }

  /**
   * Posts the trimmed phone, SMS code and password to the register endpoint. It expects checkuser
   * to have passed and btn_register to be already unclickable.
   */
  private void userRegister() {
    EncryptRequestParams params = new EncryptRequestParams();
    params.put("u_mobile", et_phone.getText().toString().trim());
    params.put("smscode", et_code.getText().toString().trim());
    params.put("u_login_pwd", et_password.getText().toString().trim());
    String urlKey = "https://api.app.example/api/user/register";
    HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(), new FirstCacheHandler() {
      @Override public void onStart() {
        super.onStart();
      }

      // A failed request or a reply that is not JSON lets the user try again.
      @Override public void onFailure(int statusCode, Header[] headers, String responseString,
          Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        btn_register.setClickable(true);
      }

      @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable,
          JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        btn_register.setClickable(true);
      }

      @Override public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        try {
          int code = jsonObject.getInt("code");
          // On code 0 the login is saved before the push alias is set from its user id. RESULT_OK
          // is set before closeActivity, and the local postcard data is cleared through the DAO.
          if (code == 0) {
            ToastUtils.show(getApplicationContext(), Messages.LOGIN_SUCCESS);
            JSONObject json_data = jsonObject.getJSONObject("data");
            UserModel user = gson.fromJson(json_data.toString(), userType);
            UserSPManager.saveLogin(user);
              //登陆成功清空引导页状态
              UserSPManager.ClearGuide();
            JpushUtil.setJpushAlias(user.getU_id());
            setResult(RESULT_OK);
            PostcardDAO dao = PostcardDAO.getInstance(RegisterActivity.this);
            dao.cloearDB();
            closeActivity();
          } else {
            btn_register.setClickable(true);
            ToastUtils.show(getApplicationContext(), jsonObject.getString("message"));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }


  View.OnKeyListener onKey = new View.OnKeyListener() {

    @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
      // Enter in the code box runs the same checks as the register button, once per press (on
      // key down). Returning false lets the key still reach default handling.
      if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
        if (agreed != 1) {
          Toast.makeText(getApplicationContext(), Messages.LOGIN_READ_TOS, Toast.LENGTH_SHORT)
              .show();
          btn_register.setClickable(true);
        } else {
          btn_register.setClickable(false);
          if (checkuser()) {
            userRegister();
          } else {
            btn_register.setClickable(true);
          }
        }
      }
      return false;
    }
  };
}

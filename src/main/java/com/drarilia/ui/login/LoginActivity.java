/*
 * Entry screen offering phone login, registration, and third-party login through WeChat, QQ and
 * Weibo. Phone login and registration are started for a result. When either returns,
 * onActivityResult checks whether UserSPManager now holds a non-empty user id, and if so logs into
 * IM and moves to MainActivity. onResume also jumps to MainActivity when a user is already stored,
 * and continues WeChat login once WXEntryActivity.code is non-null. The Umeng social controller
 * gets a Sina SSO handler at creation, and activity results are passed to it so SSO authorization
 * can complete.
 */
package com.drarilia.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.drarilia.R;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.common.MainActivity;
import com.drarilia.util.UMLoginUtils;
import com.drarilia.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.yj.chat.imbase.IMMain;

/***
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
	private Button btn_login,btn_register;
	/**
	 * The two request codes tell the sub-screens apart, but onActivityResult handles both the same
	 * way.
	 */
	private final int REGISTER_STATUS = 10031;
	private final int LOGIN_STATUS = 10032;
	/**
	 * Set to 1 when WeChat login starts. Being static, it can be read from any class without an
	 * instance.
	 */
	public static int logincode;
	private ImageButton btn_weixin,btn_qq,btn_weibo;
	IWXAPI WXapi;
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		// The same app id string is used both to create the API object and to register the app
		// with WeChat.
		WXapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID", true);
		WXapi.registerApp("WX_APP_ID");
		
		// 设置新浪SSO handler
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_weixin = (ImageButton) findViewById(R.id.btn_weixin);
		btn_qq = (ImageButton) findViewById(R.id.btn_qq);
		btn_weibo = (ImageButton) findViewById(R.id.btn_weibo);
		
		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this, LoginAction.class);
				intentToResult(i, LOGIN_STATUS);
			}
		});
		
		btn_register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
				intentToResult(i, REGISTER_STATUS);
			}
		});
		btn_weixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wxLogin();
			}
		});
		btn_qq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UMLoginUtils.qqLogin(LoginActivity.this);
			}
		});
		btn_weibo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UMLoginUtils.weiboLogin(LoginActivity.this);
			}
		});
		
	}
	/**
	 * 微信登录
	 */
	private void wxLogin(){
		logincode = 1;
		SendAuth.Req req = new SendAuth.Req();
		// snsapi_userinfo asks WeChat for an authorization that also allows reading the user's
		// profile; state is echoed back in the response.
		req.scope = "snsapi_userinfo";
		req.state = "wxdemo";
		WXapi.sendReq(req);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// An empty u_id means no login is stored. Any other value counts as logged in and skips
		// this screen.
		if(!"".equals(UserSPManager.getCurrentUser().getU_id())){
			Intent i = new Intent(this, MainActivity.class);
			closeTo(i);
		}
		//微信登录
		String code = WXEntryActivity.code;
		// A non-null static code from WXEntryActivity means a WeChat authorization came back;
		// exchanging it is left to UMLoginUtils.
		if(code != null){
			UMLoginUtils.wxgetshouquan(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		  if(ssoHandler != null){
		     ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		  }
		switch (requestCode) {
			case REGISTER_STATUS:
			case LOGIN_STATUS:
				// resultCode is not checked. Success is judged only by whether a non-empty user id
				// is now stored.
				if(!"".equals(UserSPManager.getCurrentUser().getU_id()))
				{
					//登录环信
					IMMain.getInstance().login();
					//页面跳转
					Intent i = new Intent(this, MainActivity.class);
					closeTo(i);
				}
				
			break;
		}
	}
	
}

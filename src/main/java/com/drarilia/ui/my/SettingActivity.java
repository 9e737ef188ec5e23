/*
 * Builds the settings screen, with two switches for push-notification receipt and the guide, plus
 * feedback and rate-the-app buttons. Each switch starts from the stored current user's value: "1"
 * shows it on, and anything else shows it off. Toggling a switch stores the matching code (1 or 2)
 * in a field, then sends it with the login uid to the server. The new value is saved locally only
 * when the reply's code is 0. The rate button opens a specific store activity if that store's
 * package is installed, and otherwise opens the generic market link.
 */
package com.drarilia.ui.my;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.BaseActivity;
import com.drarilia.util.SwitchButton;
import com.drarilia.util.UserUtil;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity{
	SwitchButton ismessage,isguide;
	Button feed_back,feed_value;
	/**
	 * Server codes for both settings are 1 for on and 2 for off, sent as strings.
	 */
	private int u_is_guide;
	private int u_is_apns_enable;//接收APNS
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		ismessage=(SwitchButton) findViewById(R.id.ismessage);
		isguide=(SwitchButton) findViewById(R.id.isguide);
		feed_back=(Button) findViewById(R.id.feed_back);
		feed_value=(Button) findViewById(R.id.feed_value);
		btn_pre=(TextView)findViewById(R.id.btn_pre);
		title=(TextView) findViewById(R.id.title);
		title.setText("我的设置");
		
		btn_pre.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		// The switch states are set before their listeners are attached, so restoring the stored
		// state here sends no request.
		if("1".equals(UserSPManager.getCurrentUser().getU_is_apns_enable()))
		{
			u_is_apns_enable=1;
			ismessage.setChecked(true);;
		}else {
			u_is_apns_enable=2;
			ismessage.setChecked(false);
		}
		// Each toggle sends its own request right away, with no debounce or rollback if the
		// request fails.
		ismessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					u_is_apns_enable=1;
					operate_is_apns_enable();
					//开启
				}else {
					u_is_apns_enable=2;
					operate_is_apns_enable();
					//关闭
				}
				
			}
		});
		
		if("1".equals(UserSPManager.getCurrentUser().getU_is_guide()))
		{
			u_is_guide=1;
			isguide.setChecked(true);
		}else {
			u_is_guide=2;
			isguide.setChecked(false);
		}
		isguide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					u_is_guide=1;
					operate_guide();
				}else {
					u_is_guide=2;
					operate_guide();
				}
				
			}
		});
		
		feed_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent feedback=new Intent(SettingActivity.this, FeedBackActivity.class);
				intentTo(feedback);
			}
		});
		//跳转评价
		feed_value.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The package check runs on every click, so installing or removing that store
				// while this screen is open still takes effect.
				boolean avilible=isAvilible(SettingActivity.this, "com.qihoo.appstore");
				if(avilible)
				{
					//跳转360应用市场
					Intent intent = new Intent(Intent.ACTION_VIEW);  
					// Naming an explicit component sends the market URI to that store's search
					// activity rather than letting the system choose.
					ComponentName cn = new ComponentName("com.qihoo.appstore", "com.qihoo.appstore.activities.SearchDistributionActivity");  
					intent.setComponent(cn);  
					intent.setData(Uri.parse("market://details?id=com.drarilia"));  
					intentTo(intent);  
				}else {
					Uri uri = Uri.parse("market://details?id=com.drarilia"); 
					Intent it = new Intent(Intent.ACTION_VIEW,uri);  
					intentTo(it);  
				}
			}
		});
	}
	
	/**
	 * The value sent is the field as it is at call time. The success callback reads the field
	 * again when the reply arrives, so the saved value is whatever the field holds then.
	 */
	private void operate_guide()
	{
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("u_id", UserUtil.getLoginUID());
		params.put("u_is_guide", ""+u_is_guide);
		final String urlKey="http://api.app.example/api/user/operate_is_guide";
		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(), new FirstCacheHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject){
				try {
					int code=jsonObject.getInt("code");
					// Only code 0 counts as success. Any other code, or a reply without "code"
					// (which throws JSONException and is only logged), leaves the stored value
					// unchanged.
					if(code==0)
					{
						UserSPManager.saveVlaueByKey("uisguide", ""+u_is_guide);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	} 
	
	//接收APNS
		private void operate_is_apns_enable()
		{
			EncryptRequestParams params = new EncryptRequestParams();
			params.put("u_id", UserUtil.getLoginUID());
			params.put("u_is_apns_enable", ""+u_is_apns_enable);
			final String urlKey="http://api.app.example/api/user/operate_is_apns_enable";
			HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(), new FirstCacheHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject){
					try {
						int code=jsonObject.getInt("code");
						if(code==0)
						{
							// This writes under a different storage key than the one read through
							// getU_is_apns_enable, so the two must map to the same stored setting.
							UserSPManager.saveVlaueByKey("uapnsenable", ""+u_is_apns_enable);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} 
	
	 /**
	  * Scans the full installed-package list and compares names without regard to case. It returns
	  * false when the list is empty or has no match.
	  */
	 private boolean isAvilible(Context context, String packageName){  
		    final PackageManager packageManager = context.getPackageManager();//获取packagemanager    
		    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息    
		    for ( int i = 0; i < pinfo.size(); i++ )    
		    {    
		        if(pinfo.get(i).packageName.equalsIgnoreCase(packageName))    
		            return true;    
		    }    
		    return false;   
		}    
}

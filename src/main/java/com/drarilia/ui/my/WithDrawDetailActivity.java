/*
 * Shows the withdrawal form for the method named by the EXTRA_WITHDRAW_TYPE extra, VALUE_ALI or
 * VALUE_WEIXIN. onCreate binds the views, reads the type, then sets the title. For VALUE_WEIXIN it
 * also hides the top block and re-anchors the amount label. Tapping the 50 or 100 tile toggles
 * currierWithdraw and repaints both tiles through currierPayShow. Tapping withdraw_detail_get
 * checks the account, name and amount for VALUE_ALI, sends them with the user id to the
 * cash-extraction endpoint, then toasts the server's message.
 */
package com.drarilia.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.ui.BaseActivity;
import com.drarilia.util.UserUtil;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Intent key for the withdrawal type. The extra must be present, because initTitle and
	 * initType call type.equals and a null type throws.
	 */
	public static final String EXTRA_WITHDRAW_TYPE = "withdraw_type";
	public static final String VALUE_ALI = "ali";
	
	public static final String VALUE_WEIXIN = "weixin";
	
	 CheckedTextView withdraw_sysnum_50; 
	 CheckedTextView withdraw_sysnum_50_sign;
     
	 CheckedTextView withdraw_sysnum_100; 
	 CheckedTextView withdraw_sysnum_100_sign;
     
	 TextView btn_pre;
	 TextView title;
	
	 FrameLayout common_head;
	
	 ImageView withdraw_50_selected;
	 ImageView withdraw_100_selected;
     
	 LinearLayout withdraw_50;
	 LinearLayout withdraw_100;
	 
	 TextView withdraw_detail_get;
	 TextView withdraw_detail_withdraw_num_et;
	 TextView withdraw_detail_withdraw_num;
	 EditText withdraw_detail_ali_name_et;
	 EditText withdraw_detail_ali_account_et;
	 RelativeLayout withdraw_detail_top_rl;
	 /**
	  * Selected amount, 0 when no tile is chosen; getCash refuses to submit at 0 or below, and
	  * getAliParams sends it as account_money.
	  */
	 int currierWithdraw;
	 String type;
	 /**
	  * findviews must run before initViews, which uses the bound fields. getIntentData must also
	  * run before it, since initTitle and initType read type.
	  */
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  this.setContentView(R.layout.withdraw_detail);
	  findviews();
	  getIntentData();
	  initViews();
	 }
	 private void getIntentData() {
		 type = getIntent().getStringExtra(EXTRA_WITHDRAW_TYPE);
	 }
	 /**
	  * With the top block GONE, the amount label is anchored below R.id.head instead;
	  * setLayoutParams makes the changed rule take effect.
	  */
	 private void initType(){
		 if (type.equals(VALUE_WEIXIN)) {
			 withdraw_detail_top_rl.setVisibility(View.GONE);
			 RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)withdraw_detail_withdraw_num.getLayoutParams();
			 p.addRule(RelativeLayout.BELOW, R.id.head);
			 withdraw_detail_withdraw_num.setLayoutParams(p);

		 }
	 }
	 private void findviews() {
		 btn_pre = (TextView)findViewById(R.id.btn_pre);
		 title = (TextView)findViewById(R.id.title);
		 common_head = (FrameLayout)findViewById(R.id.common_head);
		 withdraw_detail_top_rl = (RelativeLayout)findViewById(R.id.withdraw_detail_top_rl);
		 withdraw_detail_ali_account_et = (EditText) findViewById(R.id.withdraw_detail_ali_account_et);
		 withdraw_detail_ali_name_et = (EditText) findViewById(R.id.withdraw_detail_ali_name_et);
		 withdraw_detail_withdraw_num_et = (TextView)findViewById(R.id.withdraw_detail_withdraw_num_et);
		 withdraw_detail_get = (TextView)findViewById(R.id.withdraw_detail_get);
		 withdraw_detail_withdraw_num = (TextView)findViewById(R.id.withdraw_detail_withdraw_num);
		 
		 withdraw_50 = (LinearLayout)findViewById(R.id.withdraw_50);
		 withdraw_sysnum_50 = (CheckedTextView)findViewById(R.id.withdraw_sysnum_50); 
		 withdraw_sysnum_50_sign = (CheckedTextView)findViewById(R.id.withdraw_sysnum_50_sign);
		 withdraw_50_selected = (ImageView)findViewById(R.id.withdraw_50_selected);
		
		 withdraw_100 = (LinearLayout)findViewById(R.id.withdraw_100);
		 withdraw_sysnum_100 = (CheckedTextView)findViewById(R.id.withdraw_sysnum_100); 
		 withdraw_sysnum_100_sign = (CheckedTextView)findViewById(R.id.withdraw_sysnum_100_sign);
		 withdraw_100_selected = (ImageView)findViewById(R.id.withdraw_100_selected);
		 
	 }

	 void initViews(){
		 initTitle();
		 initType();
		 btn_pre.setOnClickListener(this);
		 withdraw_50.setOnClickListener(this);
		 withdraw_100.setOnClickListener(this);
		 withdraw_detail_get.setOnClickListener(this);
	 }
	private void initTitle(){
		// Any other type keeps the title text from the layout.
		if (type.equals(VALUE_ALI)) {
			title.setText(getResources().getString(R.string.withdraw_detail_title_ali));
		}else if (type.equals(VALUE_WEIXIN)) {
			title.setText(getResources().getString(R.string.withdraw_detail_title_weixin));
		}
	}
	 @Override
	 public void onClick(View v) {
	  // Each amount tile acts as a toggle. Tapping the selected tile sets currierWithdraw to 0 and
	  // clears both tiles with -1; tapping another tile selects it. Example: at 50, tapping 100
	  // gives 100 with only the 100 tile highlighted, and tapping 100 again gives 0.
	  switch (v.getId()) {
	  case R.id.withdraw_10:
	   if (currierWithdraw ==10) {
	    currierWithdraw = 0;
	    currierPayShow(-1);
	   }else {
		   currierWithdraw = 10;
	    currierPayShow(10);
	   }
	   
	   break;
	  case R.id.withdraw_20:
	   if (currierWithdraw ==20) {
	    currierWithdraw = 0;
	    currierPayShow(-1);
	   }else {
		   currierWithdraw = 20;
	    currierPayShow(20);
	   }
	   break;
	   
	  case R.id.withdraw_50:
		   if (currierWithdraw ==50) {
		    currierWithdraw = 0;
		    currierPayShow(-1);
		   }else {
			   currierWithdraw = 50;
		    currierPayShow(50);
		   }
		   
		   break;
	   
	   case R.id.withdraw_100:
	   if (currierWithdraw ==100) {
	    	currierWithdraw = 0;
	    	currierPayShow(-1);
	   }else {
		    currierWithdraw = 100;
		    currierPayShow(100);
	   }
	   break;
	  case R.id.btn_pre:
		  closeActivity();
		break;
	  case R.id.withdraw_detail_get://立即提现
		getCash();
		break;
	 default:
	 	break;
	  }
	 }
	
	private void getCash() {
		// Only VALUE_ALI submits; other types do nothing on tap. With no tile selected it asks for
		// an amount and sends nothing.
		if (type.equals(VALUE_ALI)) {
			String account = withdraw_detail_ali_account_et.getText().toString();
			String name = withdraw_detail_ali_name_et.getText().toString();
			// Checks run in order: empty account or name, then no amount, then account format.
			// Only the first failing check shows a toast.
			if (!StringUtil.isNotEmpty(account)||!StringUtil.isNotEmpty(name)) {
				ToastUtils.show("账号和姓名不能为空");
			} else if (currierWithdraw <= 0) {
				ToastUtils.show("请选择提现金额");
			} else {
				// 账号须为邮箱或11位手机号; the name before @ may hold dots and hyphens, and the
				// domain may have subdomains
				String str = "^([\\w.-]+@{1}([\\w-]+\\.{1})+(com|net|cn|org)|\\d{11})$";
				Pattern p = Pattern.compile(str);
				Matcher m = p.matcher(account);
				if (!m.matches()) {
					ToastUtils.show("请正确填写账号");
				}else {
					EncryptRequestParams params = getAliParams(account,name);
					toWithDraw(params);
				} 
			}
		}
	}

	/**
	 * account_type is fixed to "1" on this path. The amount goes as its decimal text, for example
	 * 100 as "100".
	 */
	private EncryptRequestParams getAliParams(String account,String name) {
		EncryptRequestParams p = new EncryptRequestParams();
		p.put("u_id", UserUtil.getLoginUID());
		p.put("account_id", account);
		p.put("account_name", name);
		p.put("account_type", "1");
		p.put("account_money",""+currierWithdraw);
		return p;
	}
	private void toWithDraw( EncryptRequestParams p) {
		// Neither branch of the handler closes the screen or clears the selected amount; it only
		// reports the result.
		HttpCacheUtil.getDatafromUrl("https://api.withdraw-service.example/api/user/extract_cash", p.getRequestParams(),
				new FirstCacheHandler() {
			@Override
			public void onSuccess(int statusCode,
					Header[] headers, JSONObject response) {
				// Stays -1 when the response has no integer code, and that case takes the failure
				// branch.
				int code = -1;
				try {
					code = response.getInt("code");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Both outcomes only toast the server's message; if the response has no message,
				// the toast shows an empty string.
				if (code == 0) {// 成功
					String message = "";
					try {
						message = response.getString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ToastUtils.show(message);
					
				} else {// 提交失败
					String message = "";
					try {
						message = response.getString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					ToastUtils.show(message);
				}
				
			}
		});
	}
	/**
	 * amount is 50 or 100 to highlight that tile, or -1 to clear both; other values change nothing.
	 */
	void currierPayShow(int amount){
		 switch (amount) {
		case -1: {//不选中
		 // Both tiles are reset when the current selection is tapped off.
		 notChooseNumShow(withdraw_50, withdraw_sysnum_50, withdraw_sysnum_50_sign, withdraw_50_selected);
		 notChooseNumShow(withdraw_100, withdraw_sysnum_100, withdraw_sysnum_100_sign, withdraw_100_selected);
		}
		break;
		
		case 50:{
        	chooseNumShow(withdraw_50, withdraw_sysnum_50, withdraw_sysnum_50_sign,withdraw_50_selected);
			notChooseNumShow(withdraw_100, withdraw_sysnum_100, withdraw_sysnum_100_sign, withdraw_100_selected);
			
		}
		break; 
			
		case 100: {
        	notChooseNumShow(withdraw_50, withdraw_sysnum_50, withdraw_sysnum_50_sign,withdraw_50_selected);
			chooseNumShow(withdraw_100, withdraw_sysnum_100, withdraw_sysnum_100_sign,withdraw_100_selected);
		
        }
		break;
		default:
			break;
		}
	}
	/**
	 * Highlights one tile: hover background, hover text color on both the amount and its sign, and
	 * the check image shown.
	 */
	void chooseNumShow(LinearLayout ll,CheckedTextView num,CheckedTextView num_sign,ImageView choose){
		ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_alipay_sysnum_back_hover));
		num.setTextColor(this.getResources().getColor(R.color.alipay_color_hover));
		num_sign.setTextColor(this.getResources().getColor(R.color.alipay_color_hover));
		choose.setVisibility(View.VISIBLE);
	}
	void notChooseNumShow(LinearLayout ll,CheckedTextView num,CheckedTextView num_sign,ImageView choose){
		ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_alipay_sysnum_back));
		num.setTextColor(this.getResources().getColor(R.color.alipay_color));
		num_sign.setTextColor(this.getResources().getColor(R.color.alipay_color));
		// INVISIBLE rather than GONE keeps the image's space, so the tile does not change size
		// when deselected.
		choose.setVisibility(View.INVISIBLE);
	}
}

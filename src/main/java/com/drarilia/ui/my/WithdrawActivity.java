/*
 * Lists the withdrawal methods. Tapping the ali or weixin tile opens WithDrawDetailActivity with
 * EXTRA_WITHDRAW_TYPE set to VALUE_ALI or VALUE_WEIXIN, and the back button calls closeActivity.
 */
package com.drarilia.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.ui.BaseActivity;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener{
	
	TextView btn_pre;
	TextView title;
	
	FrameLayout withdraw_ali;
	FrameLayout withdraw_weixin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_withdraw);
		// findViews must run first, since initViews sets text and listeners on the bound views.
		findViews();
		initViews();
	}
	
	private void findViews() {
		btn_pre = (TextView)findViewById(R.id.btn_pre);
		withdraw_ali = (FrameLayout)findViewById(R.id.withdraw_ali);
		withdraw_weixin = (FrameLayout)findViewById(R.id.withdraw_weixin);
		title = (TextView)findViewById(R.id.title);
	}
	
	private void initViews(){
		title.setText("账户提现");
		btn_pre.setOnClickListener(this);
		withdraw_ali.setOnClickListener(this);
		withdraw_weixin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			closeActivity();
			break;
			case R.id.withdraw_ali: //支付宝
				toWithdrawInfo(WithDrawDetailActivity.VALUE_ALI);
				break;
			case R.id.withdraw_weixin: //微信
				
				toWithdrawInfo(WithDrawDetailActivity.VALUE_WEIXIN);
				break;

		default:
			break;
		}
		
	}
	/**
	 * 跳转到提现详情界面，填写具体的提现方式
	 */
	private void toWithdrawInfo(String value){
		// value must be one of the WithDrawDetailActivity constants, because that screen compares
		// it with type.equals and sets a title only for those two values.
		Intent intent = new Intent(this,WithDrawDetailActivity.class);
		intent.putExtra(WithDrawDetailActivity.EXTRA_WITHDRAW_TYPE, value);
		startActivity(intent);
	}
}

/*
 * Shows the logged-in user's cash balance and sends taps on it to the payment and withdrawal
 * screens. onCreate binds the views, registers this activity as the click listener for four of
 * them, and requests the balance. onResume requests the balance again, so the figure is fetched
 * anew whenever the screen comes back to the front, such as after returning from a screen opened
 * here. onClick dispatches by view id: it opens AlipayActivity with a pay_type extra, opens
 * WithdrawActivity, or closes the screen.
 */
package com.drarilia.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.ui.BaseActivity;
import com.drarilia.util.UserUtil;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener{
	private TextView btn_pre, title, price;
	
	RelativeLayout weixin_layout, ali_layout;
	
	Button applycash;
	
	private FrameLayout common_head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccount);
		// findViews must run before initListeners, which sets listeners on the fields
		// findViews assigns.
		findViews();
		initListeners();
		getMyAccount();
	}
	
	private void getMyAccount() {
		EncryptRequestParams p = new EncryptRequestParams();
		p.put("u_id", UserUtil.getLoginUID());
		HttpCacheUtil.getDatafromUrl("http://api.service.example/api/help/get_cash_subsidy", p.getRequestParams(), new FirstCacheHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Starting at -1 means a response without a readable "code" is treated as a
				// failure, and the balance already shown stays unchanged.
				int code = -1;
				try {
					code = response.getInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (code == 0) {
					try {
						// Reads data.u_cash as text and shows it exactly as the server sent it,
						// with no number formatting.
						String cash = response.getJSONObject("data")
								.getString("u_cash");
						if (cash != null) {
							price.setText(cash);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getMyAccount();
	}
	
	/**
	 * Relies on findViews having assigned all four views first; a view still null here would
	 * throw.
	 */
	private void initListeners() {
		btn_pre.setOnClickListener(this);
		ali_layout.setOnClickListener(this);
		weixin_layout.setOnClickListener(this);
		applycash.setOnClickListener(this);

	}
	
	private void findViews() {
		common_head = (FrameLayout)findViewById(R.id.common_head);
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.myaccount));
		price = (TextView) findViewById(R.id.price);
		ali_layout = (RelativeLayout)findViewById(R.id.ali_layout);
		weixin_layout = (RelativeLayout)findViewById(R.id.weixin_layout);
		applycash = (Button)findViewById(R.id.applycash);
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_pre:
				closeActivity();
				break;
			case R.id.ali_layout:
				toPay("ali");
				break;
			case R.id.weixin_layout:
				toPay("weixin");
				break;
			case R.id.applycash:
				toWithdraw();
				break;
		}
	}
	
	/**
	 * type is "ali" or "weixin", passed from onClick. Both cases start AlipayActivity, and only
	 * the extra differs.
	 */
	private void toPay(String type) {
		Intent intent = new Intent(this, AlipayActivity.class);
		intent.putExtra("pay_type", type);
		startActivity(intent);
	}
	
	/**
	 * Goes through intentTo from BaseActivity instead of calling startActivity directly as toPay
	 * does.
	 */
	private void toWithdraw() {
		Intent intent = new Intent(this, WithdrawActivity.class);
		intentTo(intent);
	}
}

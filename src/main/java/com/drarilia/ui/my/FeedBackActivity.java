/*
 * Collects a free-text feedback message and posts it, with the logged-in user's id, to the
 * feedback endpoint. The submit button checks the trimmed text first, and addMsg runs only when
 * that text is non-empty and at most 280 bytes. A response with code 0 shows a thank-you toast and
 * closes the screen.
 */
package com.drarilia.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.Messages;
import com.drarilia.ui.BaseActivity;
import com.drarilia.util.UserUtil;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.ToastUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

	private EditText feedmsg;
	private Button sub_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		title = (TextView) findViewById(R.id.title);
		title.setText("意见反馈");
		btn_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		feedmsg = (EditText)findViewById(R.id.feedmsg);
		sub_btn = (Button)findViewById(R.id.sub_btn);
		sub_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Because the text is trimmed, input made only of spaces or newlines counts as
				// empty.
				if("".equals(feedmsg.getText().toString().trim())){
					ToastUtils.show(getApplicationContext(), Messages.MINE_HOVER_NULL);
				}else{
					// The limit counts encoded bytes, not characters. With Android's default UTF-8
					// charset, 93 three-byte Chinese characters (279 bytes) pass, 94 (282 bytes)
					// are rejected, and 280 ASCII characters pass.
					if(feedmsg.getText().toString().trim().getBytes().length>280){
						ToastUtils.show(getApplicationContext(), Messages.MINE_HOVER_LONGGER_140);
					}else{
						addMsg();
					}
				}
			}
		});
	}
	private void addMsg(){
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("u_id", UserUtil.getLoginUID());
		params.put("uf_description", feedmsg.getText().toString().trim());
		String urlKey = "http://api.service.example/api/user/add_feedback";
		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(),
				new FirstCacheHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						try {
							int code = jsonObject.getInt("code");
							// Any other code leaves the screen open with no message, and so does a
							// body without "code", which throws and is only logged.
							if (code == 0) {
								ToastUtils.show(getApplicationContext(), Messages.MINE_THX_HOVER);
								closeActivity();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}

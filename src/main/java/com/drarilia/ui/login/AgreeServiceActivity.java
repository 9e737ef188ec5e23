/*
 * Shows the agreement HTML bundled in the app assets inside a WebView, with a progress dialog up
 * while each page loads. The back button closes the screen without setting a result. The next
 * button sets RESULT_OK before closing, so a caller that started this screen for a result can tell
 * the two exits apart.
 */
package com.drarilia.ui.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.ui.BaseActivity;

/***
 * 服务条款
 */
public class AgreeServiceActivity extends BaseActivity implements View.OnClickListener {
	private WebView contentWebView = null;
	private TextView btn_pre;
	private TextView btn_next ;
	private TextView title;
	private ProgressDialog progressDlg;
	String filePath;
	String fileName;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.agreeservice);
		init();
	}

	private void init() {
		contentWebView = (WebView) findViewById(R.id.webview);		
		// JavaScript, DOM storage and file access are enabled because the page is loaded from a
		// file URL and may use script.
		contentWebView.getSettings().setJavaScriptEnabled(true);// 条件：js交互
		contentWebView.getSettings().setSupportZoom(true); // 支持缩放
		contentWebView.getSettings().setDomStorageEnabled(true);
		contentWebView.getSettings().setAllowFileAccess(true);
		contentWebView.getSettings().setUseWideViewPort(true);// 条件：设置双击缩放
		contentWebView.getSettings().setBuiltInZoomControls(true);
		contentWebView.requestFocus();		
		// Together with setUseWideViewPort, this makes the page open zoomed out to fit the screen
		// width.
		contentWebView.getSettings().setLoadWithOverviewMode(true);
		contentWebView.loadUrl("file:///android_asset/agreement.html");
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		title = (TextView) findViewById(R.id.title);
		title.setText("服务条款");
		btn_next = (TextView) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		btn_next.setOnClickListener(this);	
		btn_next.setVisibility(View.VISIBLE);		
		// Both header buttons route to this activity's onClick, which tells them apart by view id.
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A new dialog is created on every page start, including links followed inside the
				// agreement page.
				progressDlg = ProgressDialog.show(AgreeServiceActivity.this, "", "加载中...");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The guard covers a finish or error that arrives when no dialog was created or it
				// was already dismissed.
				if (progressDlg != null && progressDlg.isShowing()) {
					progressDlg.dismiss();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error path also dismisses the dialog, so a failed load does not leave the
				// spinner over the screen.
				if (progressDlg != null && progressDlg.isShowing()) {
					progressDlg.dismiss();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_pre:
				closeActivity();
				break;
			case R.id.btn_next:
				// The result must be set before closing, or the caller only sees the default
				// cancelled result.
				setResult(RESULT_OK);
				closeActivity();
				break;
			default:
				break;
		}
	}	
}

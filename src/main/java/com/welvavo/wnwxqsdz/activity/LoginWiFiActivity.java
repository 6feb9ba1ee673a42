/*
 * Opens a fixed start page in an embedded WebView with JavaScript turned on, under a back button
 * that closes the screen. onCreate drops the title bar, sets the layout and calls initViews, which
 * wires the views and starts the load. onPause and onResume report the page to the analytics SDK
 * under this class name.
 */
package com.welvavo.wnwxqsdz.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.welvavo.wnwxqsdz.R;
import com.umeng.analytics.MobclickAgent;

public class LoginWiFiActivity extends AppCompatActivity implements
		View.OnClickListener{
	
	private WebView webView;
	private ProgressDialog progressDialog;
	
	private String startUrl = "http://www.baidu.com";
	
	/**
	 * 初始化布局
	 */
	private void initViews() {
		
		findViewById(R.id.back).setOnClickListener(this);
		
		webView = findViewById(R.id.wifi_webview);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
		
		// Without this the loaded page's scripts would not run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		
		webView.loadUrl(startUrl);
		// This client replaces the one set a few lines up, and returning the default result keeps
		// links loading inside this WebView rather than handing them elsewhere.
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			
		});
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wifi_login);
		
		initViews();
	}

	

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginWiFiActivity");
		MobclickAgent.onPause(this);
	}




	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginWiFiActivity");
		MobclickAgent.onResume(this);
	}
	
	
	

}

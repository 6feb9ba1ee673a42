/*
 * Document screen: onCreate reads the int extra "flag" from the launching intent, sets the title
 * and loads the matching bundled HTML page into the WebView; the back button closes it and pause
 * and resume report page timings to analytics.
 */
package com.welvavo.wnwxqsdz.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvavo.wnwxqsdz.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the user agreement (extra "flag" 0) or the privacy policy (flag 1) from the app's assets.
 */
public class XYWebviewActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_xy_webview);
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView titleText = findViewById(R.id.tv_title);
        WebView webView = findViewById(R.id.web_view);
        // Only 1 selects the privacy policy; a missing extra defaults to 0 and any other number
        // also falls to the agreement.
        if (getIntent().getIntExtra("flag", 0) == 1) {
            titleText.setText("隐私政策");
            webView.loadUrl("file:///android_asset/privacy.html");
        } else {
            titleText.setText("用户协议");
            webView.loadUrl("file:///android_asset/agreement.html");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("XYWebviewActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("XYWebviewActivity");
        MobclickAgent.onResume(this);
    }
}

/*
 * About screen: on creation it fills the app name from resources and the version name read from
 * the package manager, with a back button that closes it; its pause and resume report page timings
 * to the analytics SDK.
 */
package com.welvavo.wnwxqsdz.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvavo.wnwxqsdz.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the app name and its version.
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the window throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView nameText = findViewById(R.id.about_name);
        TextView versionText = findViewById(R.id.about_version);
        nameText.setText(R.string.app_name);
        try {
            // Flags 0 fetches the basic PackageInfo of this app; if the lookup fails the version
            // view keeps its layout text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText("版本号：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd pairs with the onPageStart in onResume so the page time is counted.
        MobclickAgent.onPageEnd("AboutActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AboutActivity");
        MobclickAgent.onResume(this);
    }
}

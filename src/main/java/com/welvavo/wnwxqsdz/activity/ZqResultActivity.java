/*
 * Result screen shown after signal enhancement: onCreate reads the static baseSignal and
 * signalBoost from MyApp, which the enhance screens must set before launching it, and renders them
 * once.
 */
package com.welvavo.wnwxqsdz.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvavo.wnwxqsdz.R;
import com.welvavo.wnwxqsdz.myview.MyApp;
import com.umeng.analytics.MobclickAgent;

/**
 * Result of the signal enhancement: the enhanced signal and by how much it rose.
 */
public class ZqResultActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zq_result);
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView signalText = findViewById(R.id.zq_signal);
        TextView boostText = findViewById(R.id.zq_boost);
        // Sum of base and boost, not capped: base 60 and boost 15 show 75%, base 95 and boost 15
        // show 110%. If the process restarted, both statics are back to 0.
        signalText.setText((MyApp.baseSignal + MyApp.signalBoost) + "%");
        boostText.setText("信号强度提升了" + MyApp.signalBoost + "%");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ZqResultActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ZqResultActivity");
        MobclickAgent.onResume(this);
    }
}

/*
 * Animates a signal boost and then moves to ZqResultActivity. A background thread steps from 1 to
 * MyApp.baseSignal + MyApp.signalBoost, one step every 100 ms, updating WifilEnhance and the
 * percent bar. On the last step it posts message 0 to resultHandler, which starts the result
 * screen on the main thread and finishes this one. MyApp.signalEnhanced is set after the loop when
 * the boost is nonzero.
 */
package com.welvavo.wnwxqsdz.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.welvavo.wnwxqsdz.R;
import com.welvavo.wnwxqsdz.myview.MyApp;
import com.welvavo.wnwxqsdz.myview.MyProgressBar;
import com.welvavo.wnwxqsdz.myview.WifilEnhance;
import com.umeng.analytics.MobclickAgent;

public class WifiSignalEnhancingActivity extends AppCompatActivity implements OnClickListener {
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                WifiSignalEnhancingActivity.this.startActivity(new Intent(WifiSignalEnhancingActivity.this, ZqResultActivity.class));
                WifiSignalEnhancingActivity.this.finish();
            }
        }
    };

    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wifi_signal_enhance_layout);
        final WifilEnhance enhanceView = findViewById(R.id.wifilEnhance);
        final MyProgressBar progressBar = findViewById(R.id.enhanceProgressBar);
        new Thread(){
            public void run() {
                // With a total of 50 the run takes about 5 s, and step 25 sets the bar to
                // 25*100/50 = 50. A total of zero or less skips the loop, so no result screen
                // opens.
                for (int i = 0; i < MyApp.baseSignal + MyApp.signalBoost; i++) {
                    if (isFinishing()) { // left with back: no result screen
                        return;
                    }
                    enhanceView.setProgress(i + 1);
                    progressBar.setProgress(((i + 1) * 100) / (MyApp.baseSignal + MyApp.signalBoost));
                    // The message goes out before the final sleep, so the result screen can open
                    // up to 100 ms before signalEnhanced is set.
                    if (i + 1 == MyApp.baseSignal + MyApp.signalBoost) {
                        resultHandler.sendEmptyMessage(0);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A return from the back check skips this line, so leaving early never marks the
                // signal as enhanced.
                if (MyApp.signalBoost != 0) {
                    MyApp.signalEnhanced = true;
                }
            }
        }.start();
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}

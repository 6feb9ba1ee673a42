/*
 * Measures download speed by fetching AppConfig.speedTestUrl over Wi-Fi. onClick checks Wi-Fi,
 * startSpeedTest switches the layouts and disables the button, and SpeedTestTask streams the file
 * to disk while publishing a speed sample about every 50 ms. Samples update the live readout,
 * maxSpeed and app.currentSpeed. When the task returns 100 the average is computed, and after 1000
 * ms the result layout replaces the test layout and showSpeedResult fills in max, average and
 * grade. Speeds are bytes per millisecond throughout, labelled Kb/s and divided by 1024 for M/s.
 */
package com.welvavo.wnwxqsdz.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvavo.wnwxqsdz.R;
import com.welvavo.wifi.utils.AppConfig;
import com.welvavo.wifi.utils.ToastUtils;
import com.welvavo.wnwxqsdz.myview.MyApp;
import com.umeng.analytics.MobclickAgent;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class WifiSpeedTestActivity extends AppCompatActivity implements OnClickListener {
    private Button startButton;
    private TextView speedUnitView;
    private TextView speedValueView;
    private TextView maxSpeedView;
    private TextView avgSpeedView;
    private TextView gradeView;
    /**
     * Both in bytes per millisecond: each sample can raise maxSpeed, and avgSpeed is set once in
     * onPostExecute.
     */
    private float maxSpeed, avgSpeed;
    private LinearLayout resultLayout;
    private RelativeLayout testingLayout;
    private RelativeLayout speedChartLayout;
    private MyApp app;

    /**
     * The button stays disabled until a failed run re-enables it; a successful run leaves it
     * disabled.
     */
    private void startSpeedTest(final String fileUrl) {
        resultLayout.setVisibility(View.GONE);
        testingLayout.setVisibility(View.VISIBLE);
        startButton.setText(R.string.about_to_start_speed_test_now);
        startButton.setEnabled(false);
        new SpeedTestTask().execute(fileUrl);
    }

    /**
     * Set only after a run whose task returned 100.
     */
    public boolean testDone;

    /**
     * 展示测速结果
     */
    @SuppressLint("SetTextI18n")
    public void showSpeedResult() {
        // The ".0" pattern gives exactly one decimal: an average of 2560 shows as "2.5M/s", while
        // 800 stays "800Kb/s" through the int cast.
        DecimalFormat df = new DecimalFormat(".0");
        if (maxSpeed > 1024) {
            maxSpeedView.setText(( int ) maxSpeed + "Kb/s");
            maxSpeedView.setText(df.format(maxSpeed / 1024) + "M/s");
        } else {
            maxSpeedView.setText(( int ) maxSpeed + "Kb/s");
        }
        if (avgSpeed > 1024) {
            avgSpeedView.setText(( int ) avgSpeed + "Kb/s");
            avgSpeedView.setText(df.format(avgSpeed / 1024) + "M/s");
        } else {
            avgSpeedView.setText(( int ) avgSpeed + "Kb/s");
        }
        // The grade follows the avgSpeed bands 200, 500, 800, 1000 and 1500; for example, an
        // average of 900 selects test_speed_score_level_one.
        if (avgSpeed < 200) {
            gradeView.setText(R.string.test_speed_score_level_five);
        } else if (avgSpeed >= 200 && avgSpeed < 500) {
            gradeView.setText(R.string.test_speed_score_level_four);
        } else if (avgSpeed >= 500 && avgSpeed < 800) {
            gradeView.setText(R.string.test_speed_score_level_six);
        } else if (avgSpeed >= 800 && avgSpeed < 1000) {
            gradeView.setText(R.string.test_speed_score_level_one);
        } else if (avgSpeed >= 1000 && avgSpeed < 1500) {
            gradeView.setText(R.string.test_speed_score_level_two);
        } else if (avgSpeed >= 1500) {
            gradeView.setText(R.string.test_speed_score_level_three);
        }
    }

    public void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        startButton = findViewById(R.id.start_test_btn);
        speedUnitView = findViewById(R.id.speed_unit);
        speedValueView = findViewById(R.id.test_speed_value);
        maxSpeedView = findViewById(R.id.max_speed_tv);
        avgSpeedView = findViewById(R.id.average_speed_tv);
        gradeView = findViewById(R.id.speed_score_level);
        resultLayout = findViewById(R.id.result_layout);
        testingLayout = findViewById(R.id.speed_testing_layout);
        speedChartLayout = findViewById(R.id.chart_layout);
        startButton.setOnClickListener(this);
    }

    public boolean isWifiConnected() {
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    @SuppressLint("CheckResult")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_test_btn:
                // Only a Wi-Fi connection starts the test; otherwise a toast is shown and no
                // request is made.
                if (isWifiConnected()) {
                    startSpeedTest(AppConfig.speedTestUrl);
                } else {
                    ToastUtils.show(this, "请检查WiFi连接");
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wifi_speed_test_layout);
        app = (MyApp) getApplication();
        initViews();
        if (AppConfig.debugEnabled) new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);
    }

    @SuppressLint("StaticFieldLeak")
    private class SpeedTestTask extends AsyncTask<String, Float, Integer> {
        /**
         * lastBytes and lastUpdateTime mark the previous sample, so each sample covers only the
         * bytes received since then.
         */
        private int lastBytes;
        private long lastUpdateTime;
        private long startTime;
        private long totalBytes;

        protected Integer doInBackground(String... params) {
            int progress = 0;
            try {
                HttpURLConnection conn = ( HttpURLConnection ) new URL(params[0]).openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The file name is fixed, so each run overwrites the data from the previous
                    // one.
                    String dataPath = getExternalFilesDir("speed").getAbsolutePath() + "/" + "testnetspeed.dat";
                    OutputStream output = new FileOutputStream(dataPath);
                    InputStream input = conn.getInputStream();
                    totalBytes = conn.getContentLength();
                    int currentBytes = 0;
                    byte[] buffer = new byte[1024];
                    startTime = System.currentTimeMillis();
                    lastUpdateTime = System.currentTimeMillis();
                    while (true) {
                        int len = input.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        output.write(buffer, 0, len);
                        currentBytes += len;
                        // Becomes the task result, and onPostExecute counts only exactly 100 as
                        // success; for example, 1048576 of 1048576 bytes gives 100.
                        progress = ( int ) (currentBytes * 100 / totalBytes);
                        long timeSpan = System.currentTimeMillis() - lastUpdateTime;
                        // A sample is taken only after more than 50 ms have passed; for example,
                        // 6144 bytes over 60 ms gives 102.4.
                        if (timeSpan > 50) {
                            long speed = (currentBytes - lastBytes);
                            lastBytes = currentBytes;
                            lastUpdateTime = System.currentTimeMillis();
                            float realSpeed = ( ( float ) speed / timeSpan);
                            publishProgress(realSpeed);
                        }
                    }
                    // Without a content length (a chunked reply) the size is known only at the end.
                    if (totalBytes < 0) {
                        totalBytes = currentBytes;
                        progress = 100;
                    }
                    input.close();
                    output.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return progress;
        }

        @SuppressLint("SetTextI18n")
        protected void onProgressUpdate(Float... values) {
            float realSpeed = values[0];
            if (realSpeed > maxSpeed) {
                maxSpeed = realSpeed;
            }
            DecimalFormat df = new DecimalFormat(".0");
            speedChartLayout.setVisibility(View.VISIBLE);
            app.currentSpeed = realSpeed;

            // At 1024 or more the readout switches to M/s, so a sample of 2048 shows "2.0" with
            // that unit.
            if (realSpeed >= 1024) {
                speedUnitView.setText("M/s");
                speedValueView.setText(df.format(realSpeed / 1024));
            } else {
                speedUnitView.setText("Kb/s");
                speedValueView.setText(df.format(realSpeed));
            }
            super.onProgressUpdate(values);
        }

        protected void onPostExecute(Integer result) {
            // Any other value, including 0 from a non-200 reply or a run cut short by an exception
            // before the last byte, takes the failure branch.
            if (result == 100) {
                testDone = true;
                long endTime = System.currentTimeMillis();
                // Integer division of bytes by elapsed ms, truncated: 10,240,000 bytes in 4000 ms
                // gives 2560, which shows as 2.5M/s with the top grade band.
                avgSpeed = totalBytes / (endTime - startTime);
                // The 1000 ms delay leaves the last live reading on screen before the result
                // layout takes over.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        resultLayout.setVisibility(View.VISIBLE);
                        testingLayout.setVisibility(View.GONE);
                        speedChartLayout.setVisibility(View.INVISIBLE);
                        MobclickAgent.onEvent(WifiSpeedTestActivity.this, "cesuresult");
                        showSpeedResult();
                    }
                }, 1000);
            } else {
                ToastUtils.show(WifiSpeedTestActivity.this, getString(R.string.can_not_connect_network));
                startButton.setEnabled(true);
                startButton.setText(R.string.wifi_speed_startTest);
            }
        }
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WifiSpeedTestActivity");
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WifiSpeedTestActivity");
        MobclickAgent.onResume(this);
    }
}

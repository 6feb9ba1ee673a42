/*
 * Shows battery details by registering a receiver for the battery-changed broadcast in onCreate
 * and removing it in onDestroy. That broadcast is sticky, so the current values arrive right after
 * registration, and each later change rewrites all five views. The view fields are filled before
 * registration because onReceive writes to them without null checks.
 */
package com.welvavo.wnwxqsdz.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvavo.wnwxqsdz.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Battery state from the battery broadcast: level, charging status, health, temperature and
 * voltage. The views follow each new broadcast while the screen is open.
 */
public class BatteryActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate and written only from onReceive.
     */
    private TextView levelText, statusText, healthText, temperatureText, voltageText;

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Level is relative to the scale extra: level 57 with scale 100 gives 57%, level 3
            // with scale 4 gives 75%; integer division drops any fraction.
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            levelText.setText(level * 100 / scale + "%");
            // Missing extras default to 0, which the two mapping methods show as the unknown
            // label.
            statusText.setText(getStatusText(intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)));
            healthText.setText(getHealthText(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)));
            // Temperature comes in tenths of a degree, voltage in millivolts.
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // Example: 315 becomes 31.5°C; float division keeps the decimal.
            temperatureText.setText(temperature / 10.0f + "°C");
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            // Example: 4123 becomes 4.123V.
            voltageText.setText(voltage / 1000.0f + "V");
        }
    };

    /**
     * Discharging and not charging share one label; the unknown status and any other value get the
     * unknown label.
     */
    private String getStatusText(int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "正在充电";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "已充满";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "未充电";
            default:
                return "未知";
        }
    }

    /**
     * Health values not listed, such as an unspecified failure, fall to the unknown label.
     */
    private String getHealthText(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "良好";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "过热";
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "损坏";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "电压过高";
            case BatteryManager.BATTERY_HEALTH_COLD:
                return "温度过低";
            default:
                return "未知";
        }
    }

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
        setContentView(R.layout.activity_battery);
        findViewById(R.id.iv_back).setOnClickListener(this);
        levelText = findViewById(R.id.battery_level);
        statusText = findViewById(R.id.battery_status);
        healthText = findViewById(R.id.battery_health);
        temperatureText = findViewById(R.id.battery_temperature);
        voltageText = findViewById(R.id.battery_voltage);
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(batteryReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BatteryActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BatteryActivity");
        MobclickAgent.onResume(this);
    }
}

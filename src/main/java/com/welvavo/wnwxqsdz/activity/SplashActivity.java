/*
 * Runs the launch sequence. Once the network listener reports connected, error or change,
 * checkFirstRun decides whether the privacy dialog must be answered first. An update check then
 * runs, and its outcome either shows an update dialog, loads a splash ad or schedules the jump to
 * MainActivity. Ad callbacks set adShown and adInteracted, which onKeyDown and the onStop/onResume
 * pair read: the screen cannot be closed with a key while an ad shows, and the jump still happens
 * when the user returns after an ad click.
 */
package com.welvavo.wnwxqsdz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.welvavo.wnwxqsdz.R;
import com.welvavo.wifi.utils.AppConfig;
import com.welvavo.wifi.utils.NetworkChecker;
import com.welvavo.wifi.utils.PrivacyPolicyDialog;
import com.welvavo.wifi.utils.StatusBarUtils;
import com.welvavo.wifi.utils.ToastUtils;
import com.welvavo.wifi.utils.UpdateChecker;
import com.welvavo.wnwxqsdz.sdk.AdSdkHelper;
import com.welvavo.wnwxqsdz.ad.AdHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.commonsdk.UMConfigure;

public class SplashActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    private FrameLayout adContainer;
    private PrivacyPolicyDialog privacyDialog;
    private boolean firstRun;
    /**
     * Set once the ad reports it is showing; from then on onKeyDown swallows back key presses
     * instead of finishing.
     */
    protected boolean adShown;
    private AdHelper splashAdManager;
    private UpdateChecker updateManager;
    private Handler handler;
    /**
     * Set by an ad click; onStop turns it into pendingJump so the jump is scheduled again when the
     * user comes back.
     */
    private boolean adInteracted;
    /**
     * Never cleared once set, so every later resume schedules a jump; the isFinishing check in
     * jumpToMainDelayed lets only the first one act.
     */
    private boolean pendingJump;
    private NetworkChecker networkChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        StatusBarUtils.applyStatusBar(this);
        adContainer = findViewById(R.id.ad_container);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        privacyDialog = new PrivacyPolicyDialog(this);
        updateManager = new UpdateChecker(this);
        splashAdManager = new AdHelper(this);
        handler = new Handler();

        // 网络状态管理器初始化
        networkChecker = new NetworkChecker(this);
        // All three outcomes lead to checkFirstRun, so the launch goes on even without a network;
        // an error only adds a toast first.
        networkChecker.setListener(new NetworkChecker.NetworkListener() {
            @Override
            public void onConnected() {
                checkFirstRun();
            }

            @Override
            public void onNetworkError() {
                ToastUtils.show(SplashActivity.this, "网络异常");
                checkFirstRun();
            }

            @Override
            public void onNetworkChanged(final String ssid, final String bssid) {
                //检查运行状态
                checkFirstRun();

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While an ad is on screen the key is consumed and nothing closes; otherwise the activity
        // finishes and the event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (adShown) return true;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashActivity");
        MobclickAgent.onResume(this);

        // 从广告页返回时检查跳转
        if (pendingJump) {
            jumpToMainDelayed(500);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a stop that follows an ad click marks the jump as pending, so a plain trip to the
        // background does not send the user on to MainActivity on return.
        if (adInteracted) {
            pendingJump = true;
        }
    }

    /**
     * 带版本更新的启动流程
     */
    private void checkUpdate() {
        // An available update only shows the dialog and schedules no jump from here. The other
        // three outcomes share one rule: with AppConfig.debugEnabled set a splash ad is loaded,
        // otherwise MainActivity opens after 2000 ms.
        updateManager.checkForUpdate(new UpdateChecker.UpdateCallback() {
            @Override
            public void onUpdateAvailable(String newVersion, String downloadUrl,
                                          String description, String md5) {
                updateManager.showUpdateDialog(newVersion, downloadUrl, description, md5);
            }

            @Override
            public void onNoUpdate() {
                if (AppConfig.debugEnabled) {
                    loadSplashAd();
                } else jumpToMainDelayed(2000);
            }

            @Override
            public void onCheckFailed() {
                if (AppConfig.debugEnabled) {
                    loadSplashAd();
                } else jumpToMainDelayed(2000);
            }

            @Override
            public void onCheckTimeout() {
                if (AppConfig.debugEnabled) {
                    loadSplashAd();
                } else jumpToMainDelayed(2000);
            }
        });
    }

    /**
     * 广告加载
     */
    private void loadSplashAd() {
        splashAdManager.showSplashAd(new AdHelper.SplashAdListener() {
            @Override
            public void onAdLoaded(TTSplashAd ad) {
                // Earlier views are removed first, so the container only ever holds the current
                // ad's splash view.
                View adView = ad.getSplashView();
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }

            @Override
            public void onAdClick(View view, int type) {
                adInteracted = true;
            }

            @Override
            public void onAdShow(View view, int type) {
                adShown = true;
            }

            @Override
            public void onAdError() {
                // Error, skip and finish all end the same way, with a 500 ms jump that does
                // nothing if an earlier jump already finished the activity.
                jumpToMainDelayed(500);
            }

            @Override
            public void onAdSkip() {
                jumpToMainDelayed(500);
            }

            @Override
            public void onAdFinish() {
                jumpToMainDelayed(500);
            }
        });
    }

    /**
     * 首次启动时先展示隐私协议
     */
    protected void checkFirstRun() {
        // The key defaults to true, so a fresh install or cleared data counts as a first run;
        // AppConfig.featureFlag is set to the same value.
        firstRun = prefs.getBoolean("isfirsttime", true);
        AppConfig.featureFlag = firstRun;
        if (firstRun) {
            privacyDialog.showPrivacyDialog(new PrivacyPolicyDialog.PolicyClickListener() {
                @Override
                public void onPrimaryAction() {
                    // The primary action finishes the activity before any SDK is initialised and
                    // leaves isfirsttime unsaved, so the dialog shows again on the next launch.
                    finish();
                }

                @Override
                public void onSecondaryAction() {
                    // The SDKs are initialised only on the secondary action, and the flag is
                    // written last, so later launches take the else branch straight to
                    // checkUpdate.
                    RemoteConfigSettings configSettings = new RemoteConfigSettings.Builder()
                            .setAutoUpdateModeEnabled(true) // 设置可以拉取到最新的参数值
                            .build();
                    UMRemoteConfig.getInstance().setConfigSettings(configSettings);
                    UMConfigure.init(SplashActivity.this, AppConfig.umengAppKey, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
                    AdSdkHelper.init(SplashActivity.this);
                    checkUpdate();
                    firstRun = false;
                    AppConfig.featureFlag = false;
                    prefs.edit().putBoolean("isfirsttime", false).apply();
                }
            });
        } else {
            checkUpdate();
        }
    }

    public void jumpToMainDelayed(int delayMs) {
        // The delay counts from this call, and each call posts its own runnable, so several jumps
        // can be pending at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the first jump goes on: after it, or after back, the splash is finishing.
                if (isFinishing()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, delayMs);
    }
}

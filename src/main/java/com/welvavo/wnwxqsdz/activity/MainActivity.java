/*
 * Hosts the bottom-navigation shell with three top-level destinations, and on creation also starts
 * a background sweep of the device's local subnet and requests an interstitial ad. The sweep
 * stores each address that answers in the shared MyApp.reachableIps. Pressing back opens an exit
 * dialog instead of leaving; its exit button ends the whole process, and in debug configuration
 * the dialog also hosts an express ad. adHelper is only created in showInterstitialAd, so the
 * dialog's ad path depends on onCreate having run first.
 */
package com.welvavo.wnwxqsdz.activity;

import android.app.Dialog;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.welvavo.wnwxqsdz.R;
import com.welvavo.wnwxqsdz.ad.AdHelper;
import com.welvavo.wnwxqsdz.myview.MyApp;
import com.welvavo.wifi.utils.AppConfig;
import com.welvavo.wifi.utils.DisplayUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.umeng.analytics.MobclickAgent;

import java.net.InetAddress;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in showInterstitialAd and read later by the debug ad path of showExitDialog.
     */
    private AdHelper adHelper;

    private void showInterstitialAd() {
        adHelper = new AdHelper(this);
        // Every callback is empty, so ad events leave the activity unchanged.
        adHelper.showInterstitialAd(new AdHelper.InterstitialAdListener() {
            @Override
            public void onAdLoaded(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }

            @Override
            public void onShowCachedAd(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdClose() {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onAdSkip() {

            }

            @Override
            public void onAdError() {

            }
        });
    }

    private void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_no_back);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        dialog.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // System.exit stops the whole process, not just this activity.
                System.exit(0);
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        if (AppConfig.debugEnabled) {
            final RelativeLayout layout = dialog.findViewById(R.id.ll_ad);
            // Posting defers the width read until the layout has been measured; read straight
            // away, getWidth would return 0.
            layout.post(new Runnable() {
                @Override
                public void run() {
                    int width = layout.getWidth();
                    adHelper.showExpressAd(layout, width, 0, false);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never leaves directly; leaving goes through the dialog.
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        MobclickAgent.onEvent(this, "homepage");

        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view);
// Passing each menu ID as a set of Ids because each
// menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_wifi, R.id.navigation_operation, R.id.navigation_mine)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupWithNavController(bottomNavigationView, navController);


        // A new sweep thread starts on every onCreate, for example again after a configuration
        // change recreates the activity.
        new LanScanThread().start();
        showInterstitialAd();
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("MainActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("MainActivity");
    }

    class LanScanThread extends Thread {

        @Override
        public void run() {

            // Runs off the main thread because each probe below blocks.
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            if (wifiinfo == null) {
                return;
            }
            String tempIP = "";
            // Any exception ends the whole sweep at that point; addresses already added stay in
            // the shared list.
            try {
                tempIP = DisplayUtil.intToIp(wifiinfo.getIpAddress());
                int lastPointIndex = tempIP.lastIndexOf(".");
                String pre = tempIP.substring(0, lastPointIndex + 1);
                // i runs 1 to 254, skipping 0 and 255; with up to 100 ms per probe the sweep can
                // take about 25 seconds.
                for (int i = 1; i < 255; i++) {
                    InetAddress inetAddress = InetAddress.getByName(pre + i);
                    boolean isConnect = inetAddress.isReachable(100);
                    inetAddress.getCanonicalHostName();
                    if (isConnect) {
                        MyApp.reachableIps.add(pre + i);

                    }
                }
            } catch (Exception e) {
            }
        }
    }

}

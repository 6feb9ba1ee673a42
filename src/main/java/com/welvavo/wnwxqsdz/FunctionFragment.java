/*
 * Hosts a grid of tool entries and routes each tap to the matching screen, gating some entries on
 * a WiFi connection or a storage permission. onCreateView inflates the layout, registers this
 * fragment as the click listener for every item, caches the host activity and a WifiHelper, and
 * optionally shows an express ad. onClick then reads those cached fields, records an analytics
 * event per item and starts the target activity. onDestroy releases the ad if one was created.
 */
package com.welvavo.wnwxqsdz;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welvavo.wnwxqsdz.activity.AjActivity;
import com.welvavo.wnwxqsdz.activity.BatteryActivity;
import com.welvavo.wnwxqsdz.activity.PaishuiActivity;
import com.welvavo.wnwxqsdz.activity.QinghuiActivity;
import com.welvavo.wnwxqsdz.activity.SoftManagerActivity;
import com.welvavo.wnwxqsdz.activity.WifiSignalEnhancingActivity;
import com.welvavo.wnwxqsdz.activity.WifiSpeedTestActivity;
import com.welvavo.wnwxqsdz.activity.ZqResultActivity;
import com.welvavo.wnwxqsdz.ad.AdHelper;
import com.welvavo.wnwxqsdz.myview.MyApp;
import com.welvavo.wifi.utils.ToastUtils;
import com.welvavo.wifi.utils.DisplayUtil;
import com.welvavo.wifi.utils.WifiHelper;
import com.welvavo.wifi.utils.AppConfig;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ForwardScope;
import com.permissionx.guolindev.request.PermissionBuilder;
import com.umeng.analytics.MobclickAgent;
import com.norvilio.qllibcsj.Sjjsctivity;
import com.norvilio.qllibcsj.WxOrQQActivity;

import java.util.List;

public class FunctionFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity cached in onCreateView and used as the Context for toasts, intents, analytics
     * and the ad; it stays null until onCreateView runs, which is safe only because clicks cannot
     * arrive before the view exists.
     */
    private AppCompatActivity activity;
    private WifiHelper wifiHelper;
    /**
     * Stays null unless AppConfig.debugEnabled was true when the view was built, which is why
     * onDestroy checks it before dismissing.
     */
    private AdHelper tipPopup;

    /**
     * Fills the function_tip_ad container with an express ad sized to the screen width minus 10
     * dp; it relies on activity already being set, so it must run after the cache step in
     * onCreateView.
     */
    private void showTipPopup(View rootView) {
        if (AppConfig.debugEnabled) {
            RelativeLayout container = rootView.findViewById(R.id.function_tip_ad);
            tipPopup = new AdHelper(activity);
            int widthPixels = DisplayUtil.getScreenWidth(activity);
            final int padding = DisplayUtil.dip2px(activity, 10);
            // If the screen is 1080 px wide and dip2px returns 30 for 10 dp, the ad is requested
            // at 1050 px wide; the 0.0F height is passed through to AdHelper unchanged.
            tipPopup.showExpressAd(container, widthPixels - padding, 0.0F, false);
        }
    }


    /**
     * Every item shares this fragment as its listener, so onClick must tell them apart by view id;
     * an id added here without a matching case in onClick is silently ignored.
     */
    private void bindClickListeners(View rootView) {
        RelativeLayout anjianItem = rootView.findViewById(R.id.anjian_item);
        RelativeLayout cesuItem = rootView.findViewById(R.id.cesu_item);
        RelativeLayout signalItem = rootView.findViewById(R.id.signal_item);
        RelativeLayout qinghuiItem = rootView.findViewById(R.id.qinghui_item);
        RelativeLayout paishuiItem = rootView.findViewById(R.id.paishui_item);
        RelativeLayout qljsItem = rootView.findViewById(R.id.qljs_item);
        RelativeLayout sbxx = rootView.findViewById(R.id.sb_item);
        RelativeLayout cxgl = rootView.findViewById(R.id.cxgl_item);
        RelativeLayout wxql = rootView.findViewById(R.id.wxql_item);
        RelativeLayout qqql = rootView.findViewById(R.id.qqql_item);
        RelativeLayout dcgl = rootView.findViewById(R.id.dcgl_item);


        anjianItem.setOnClickListener(this);
        cesuItem.setOnClickListener(this);
        signalItem.setOnClickListener(this);
        qinghuiItem.setOnClickListener(this);
        paishuiItem.setOnClickListener(this);
        qljsItem.setOnClickListener(this);
        sbxx.setOnClickListener(this);
        cxgl.setOnClickListener(this);
        wxql.setOnClickListener(this);
        qqql.setOnClickListener(this);
        dcgl.setOnClickListener(this);
    }


    /**
     * Shows the hint as a long toast, then opens the system app-details settings page for this
     * package (the "package:" URI form), where the user can grant the permission by hand.
     */
    public void openAppSettings(String tips) {
        ToastUtils.showLong(activity, tips);
        Uri uri = Uri.parse("package:" + activity.getPackageName());

        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
    }

    @Override
    public void onClick(View v) {
        // Each case logs a MobclickAgent event named after the item; for anjian the event is
        // logged even when no WiFi is connected, while for cesu and signal it is logged only after
        // the WiFi check passes.
        switch (v.getId()) {
            case R.id.anjian_item:
                MobclickAgent.onEvent(activity, "anjian");
                // Items that need a live WiFi link check WifiHelper first; without a connection
                // they show a short toast saying there is no WiFi and start nothing.
                if ((wifiHelper.isWifiConnected())) {
                    startActivity(new Intent(activity, AjActivity.class));
                } else {
                    ToastUtils.showShort(activity, "当前没有WiFi连接");
                }
                break;
            case R.id.cesu_item:
                if (wifiHelper.isWifiConnected()) {
                    MobclickAgent.onEvent(activity, "cesu");
                    startActivity(new Intent(activity, WifiSpeedTestActivity.class));
                } else {
                    ToastUtils.showShort(activity, "当前没有WiFi连接");
                }
                break;
            case R.id.signal_item:
                if (wifiHelper.isWifiConnected()) {
                    // MyApp.signalEnhanced is shared app-wide state: once it is true, the
                    // enhancing screen is skipped, and the user gets a toast with
                    // MyApp.signalBoost as a percentage and is sent straight to ZqResultActivity.
                    if (!MyApp.signalEnhanced) {
                        MobclickAgent.onEvent(activity, "signal");
                        startActivity(new Intent(activity, WifiSignalEnhancingActivity.class));
                    } else {
                        ToastUtils.showShort(activity, "信号已经增强" + MyApp.signalBoost + "%,请稍后再试");
                        startActivity(new Intent(activity, ZqResultActivity.class));
                    }
                } else {
                    ToastUtils.showShort(activity, "当前没有WiFi连接");
                }
                break;
            case R.id.qinghui_item:
                MobclickAgent.onEvent(activity, "qinghui");
                startActivity(new Intent(activity, QinghuiActivity.class));
                break;
            case R.id.paishui_item:
                MobclickAgent.onEvent(activity, "paishui");
                startActivity(new Intent(activity, PaishuiActivity.class));
                break;
            case R.id.qljs_item:
                MobclickAgent.onEvent(activity, "qljs");
                startActivity(new Intent(activity, Sjjsctivity.class));
                break;
            case R.id.sb_item:
                MobclickAgent.onEvent(activity, "sbxx");
                break;
            case R.id.cxgl_item:
                MobclickAgent.onEvent(activity, "cxgl");
                startActivity(new Intent(activity, SoftManagerActivity.class));
                break;
            case R.id.dcgl_item:
                MobclickAgent.onEvent(activity, "dcgl");
                startActivity(new Intent(activity, BatteryActivity.class));
                break;
            case R.id.wxql_item:
                MobclickAgent.onEvent(activity, "wxql");
                // Builds a PermissionX request for WRITE_EXTERNAL_STORAGE bound to this fragment;
                // the request is not sent until request() is called below, so both callbacks must
                // be attached first.
                PermissionBuilder request = PermissionX.init(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // PermissionX calls this when the permission can no longer be asked for in a
                // dialog; instead of using the ForwardScope, it sends the user straight to the app
                // settings page with instructions.
                request.onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(ForwardScope provideScope, List<String> deniedList) {
                        String tips = "请点击权限管理,找到读写权限并将其设为允许";
                        openAppSettings(tips);

                    }
                });
                // Runs once the request finishes; only when every requested permission is granted
                // does it open the cleaning screen, otherwise it shows a long toast explaining
                // that the permission is required.
                request.request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {//allGranted: 用户是否已全部授权   grantedList: 记录哪些权限已授权     deniedList：记录哪些权限未授权
                        if (allGranted) {
                            Intent intent = new Intent(getActivity(), WxOrQQActivity.class);
                            // WxOrQQActivity serves both wxql and qqql; this boolean extra is the
                            // only thing that tells it which of the two was chosen.
                            intent.putExtra("iswx", true);
                            startActivity(intent);
                        } else {
                            String tips = "微信清理功能需要您授予读写权限";
                            ToastUtils.showLong(activity, tips);
                        }
                    }
                });


                break;
            case R.id.qqql_item:
                MobclickAgent.onEvent(activity, "qqql");
                // Reuses the request variable declared in the wxql case, since switch cases share
                // one scope; it builds the same permission request with a different toast and
                // flag.
                request = PermissionX.init(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                request.onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(ForwardScope provideScope, List<String> deniedList) {
                        String tips = "请点击权限管理,找到读写权限并将其设为允许";
                        openAppSettings(tips);

                    }
                });
                request.request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {//allGranted: 用户是否已全部授权   grantedList: 记录哪些权限已授权     deniedList：记录哪些权限未授权
                        if (allGranted) {

                            Intent intent = new Intent(getActivity(), WxOrQQActivity.class);
                            // False selects the qqql variant of the shared WxOrQQActivity.
                            intent.putExtra("iswx", false);
                            startActivity(intent);
                        } else {
                            String tips = "QQ清理功能需要您授予读写权限";
                            ToastUtils.showLong(activity, tips);
                        }
                    }
                });


                break;


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching (false), because the fragment manager adds the returned view
        // to the container itself.
        View mainView = inflater.inflate(R.layout.fragment_function, container, false);

        bindClickListeners(mainView);
        // Must come before showTipPopup, which builds the AdHelper and measures the screen with
        // this activity.
        activity = (AppCompatActivity) getActivity();
        wifiHelper = WifiHelper.getInstance(activity);
        showTipPopup(mainView);

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against the case where showTipPopup skipped ad creation because debugging was
        // disabled.
        if (tipPopup != null) {
            tipPopup.dismiss();
        }
    }
}

/*
 * Drives the home screen: it shows the current Wi-Fi name, signal percentage and live traffic
 * rate, lists nearby networks, and offers QR-code joining and permission prompts. onCreateView
 * binds the views and builds the helpers, then starts a 3-second traffic loop on the shared
 * handler and registers a broadcast receiver and a connectivity monitor; onDestroyView tears all
 * three down. refreshWifiList is the central redraw, reached from Wi-Fi broadcasts, the monitor, a
 * granted location request and onResume. Speed checks report back through handler messages 5 and
 * 6. The flags pendingRefresh and permissionPending carry work across a trip to another screen
 * until onResume picks it up.
 */
package com.welvavo.wnwxqsdz;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.welvavo.wnwxqsdz.activity.LoginWiFiActivity;
import com.welvavo.wnwxqsdz.activity.MainActivity;
import com.welvavo.wnwxqsdz.activity.ScanGuideActivity;
import com.welvavo.wnwxqsdz.activity.WebActivity;
import com.welvavo.wnwxqsdz.wifi.WifiListAdapter;
import com.welvavo.wnwxqsdz.bean.WifiItem;
import com.welvavo.wnwxqsdz.myview.MyApp;
import com.welvavo.wnwxqsdz.myview.MyListview;
import com.welvavo.wnwxqsdz.ad.AdHelper;
import com.welvavo.wifi.utils.AppConfig;
import com.welvavo.wifi.utils.ConnectDialog;
import com.welvavo.wifi.utils.DisplayUtil;
import com.welvavo.wifi.utils.LoadingDialog;
import com.welvavo.wifi.utils.QrCodeScanner;
import com.welvavo.wifi.utils.SpeedTester;
import com.welvavo.wifi.utils.StatusBarUtils;
import com.welvavo.wifi.utils.ToastUtils;
import com.welvavo.wifi.utils.WifiHelper;
import com.welvavo.wifi.utils.WifiItemMapper;
import com.welvavo.wifi.utils.WifiStateMonitor;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ForwardScope;
import com.permissionx.guolindev.request.PermissionBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HomeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Package-visible so CameraPermissionCallback can toggle scanning through
	 * PermissionDialogListener.fragment after the camera permission is granted.
	 */
	QrCodeScanner qrScanner;
	MainActivity mainActivity; // MainActivity实例，用于访问MainActivity中的方法和变量
	private View rootView; // 根视图，即Fragment的布局文件
	private TextView percentText; // 百分比文本框，用于显示Wi-Fi信号强度
	private TextView connectedText; // 已连接文本框，用于显示正在连接的Wi-Fi名称
	private TextView ssidText; // Wi-Fi名称文本框，连接Wi-Fi后显示Wi-Fi名称
	private TextView statusText;
	private TextView trafficText; // 网速文本框，用于显示当前网速
	private RelativeLayout wifiEnabledLayout; // Wi-Fi已打开时显示的布局
	private RelativeLayout wifiDisabledLayout; // Wi-Fi已关闭时显示的布局
	private AdHelper tipPopup;
	private LinearLayout headerLayout; //头部布局，可动态改变背景颜色
	private Dialog permissionDialog;
	private Button refreshButton;
	private LoadingDialog loadingDialog;
	private ConnectDialog connectDialog;
	private RelativeLayout permissionDeniedLayout,
		loginLayout,
		locationDisabledLayout;
	private Button openLocationButton,grantPermissionButton;
	/**
	 * Set when the location request is forwarded to the settings page; onResume clears it and
	 * refreshes once it finds the permission granted.
	 */
	private boolean permissionPending;
	/**
	 * Guards startSpeedCheck so only one SpeedTester run is in flight at a time; every listener
	 * outcome resets it.
	 */
	private boolean isSpeedChecking;
	/**
	 * Asks onResume to rerun the speed check when the user comes back; set by startSpeedCheck and
	 * by openLoginWifi.
	 */
	private boolean pendingRefresh;
	private WifiReceiver wifiReceiver;
	private WifiItemMapper wifiItemMapper;
	/**
	 * Replaced on every refresh by the helper's current scan results, then mapped into wifiItems.
	 */
	private List<ScanResult> scanResults;
	private MyListview wifiListView;
	private WifiListAdapter wifiAdapter;
	private WifiHelper wifiHelper;
	/**
	 * One of two WifiManager references: this one comes from WifiHelper and drives the enabled
	 * checks and startScan. systemWifiManager is fetched directly from the application context and
	 * is read only by the connectivity branch of WifiReceiver.
	 */
	private WifiManager wifiService;
	private WifiStateMonitor networkMonitor;
	private WifiManager systemWifiManager;
	private List<WifiItem> wifiItems;
	/**
	 * Time of the last connected event from the network monitor, used to drop refreshes that come
	 * closer than 2 seconds apart.
	 */
	private long lastScanTime;
	private SpeedTester speedTester;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("SetTextI18n")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				// Messages can arrive after the fragment has detached, when getResources and
				// getString would throw, so the views are updated only while the fragment is
				// added.
				if(isAdded()){
					loginLayout.setVisibility(LinearLayout.GONE);
					headerLayout.setBackgroundColor(getResources().getColor(R.color.link_blue));
					StatusBarUtils.setStatusBarColor(mainActivity,getResources().getColor(R.color.link_blue));
				}
				break;
			case 6:
				if(isAdded()){
					headerLayout.setBackgroundColor(getResources().getColor(R.color.logedin_blue));
					StatusBarUtils.setStatusBarColor(mainActivity,getResources().getColor(R.color.logedin_blue));
					connectedText.setText(wifiHelper.getSsidUnquoted()+getString(R.string.wifiConnected));
					loginLayout.setVisibility(LinearLayout.VISIBLE);
				}
				break;
			}
		};
	};

	// 格式化速度字符串
	private String formatSpeed(long speed) {
		String readable = "";
		if (speed < 1024) {
			readable = speed + " B/S"; // 小于1KB，以B/S为单位显示
		} else if (speed < 1024 * 1024) {
			readable = speed / 1024 + " KB/S"; // 小于1MB，以KB/S为单位显示
		} else if (speed < 1024 * 1024 * 1024) {
			readable = speed / 1024 / 1024 + " M/S"; // 小于1GB，以M/S为单位显示
		}
		return readable;
	}
	/**
	 * Rebuilds the screen from the live Wi-Fi state. With Wi-Fi off it only zeroes the percentage.
	 * Otherwise it resets the notices, fetches and maps fresh scan results, and fills the
	 * connected-network header. It then shows either the list or, when nothing was found, a
	 * location or permission notice.
	 */
	@SuppressLint("SetTextI18n")
	private void refreshWifiList() {
		// WiFi未开启时直接返回
		if (!wifiService.isWifiEnabled()) {
			percentText.setText("0%");
			return;
		}

		if (scanResults != null)
			scanResults.clear();
		if (wifiItems != null)
			wifiItems.clear();
			// Returns the screen to its normal list state before new data arrives; the
			// empty-result branch below may hide the list again.
			wifiListView.setVisibility(LinearLayout.VISIBLE);
			locationDisabledLayout.setVisibility(LinearLayout.GONE);
			permissionDeniedLayout.setVisibility(LinearLayout.GONE);
			loginLayout.setVisibility(LinearLayout.GONE);

		scanResults = wifiHelper.getScanResults();

		loginLayout.setVisibility(LinearLayout.GONE);
		scanResults = wifiHelper.getScanResults();

		// The mapped items feed both the adapter and the empty-result check below.
		wifiItems = wifiItemMapper.map(scanResults);

		if (wifiHelper.isWifiConnected()) {
			String currSSID = wifiHelper.getSsidUnquoted();

			// Android reports "<unknown ssid>" when the SSID cannot be read, so a readable
			// placeholder is shown in its place.
			if (currSSID.equals("<unknown ssid>")){
				ssidText.setText("WiFi名称未知");
			}else {
				ssidText.setText(currSSID);
			}

			wifiEnabledLayout.setVisibility(LinearLayout.VISIBLE);
			wifiDisabledLayout.setVisibility(LinearLayout.GONE);

			if(wifiHelper.isWifiConnected()){
				startSpeedCheck();
			}
			// The quality is shown as a percentage and capped for display: 62 shows "62%", while
			// 105 shows "100%".
			int connectedWifiLevel = wifiHelper.getSignalQuality();
			percentText.setText(connectedWifiLevel + "%");
			if (connectedWifiLevel >= 100) {
				percentText.setText("100%");
			}
		} else {
			ssidText.setText(getString(R.string.app_name));
			statusText.setText(getString(R.string.wifiStatusUnknow));
			percentText.setText("0%");
		}

		// A non-empty result closes any loading or connect dialog still showing and sets showTitle
		// on the first item only. It then creates the adapter on first use, or else hands the
		// existing adapter the new list and redraws it.
		if (wifiItems != null && wifiItems.size() > 0) {
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.cancel();
			if (connectDialog != null && connectDialog.isShowing())
				connectDialog.cancel();

			wifiItems.get(0).showTitle = true;

			if (wifiAdapter == null) {
				wifiAdapter = new WifiListAdapter(mainActivity, wifiHelper);
				wifiAdapter.setWifiList(wifiItems);
				wifiListView.setAdapter(wifiAdapter);
			} else {
				wifiAdapter.setWifiList(wifiItems);
				wifiAdapter.notifyDataSetChanged();
			}
		} else {
			// Explains an empty result. With location permission but no connection per the
			// monitor, the location-disabled notice appears. Without the permission, the
			// permission notice appears. With the permission and a connection, no notice is shown.
			if (wifiService.isWifiEnabled()) {
				if(PermissionX.isGranted(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION)){
					if(!networkMonitor.isConnected(mainActivity))
						showLocationDisabled();
				}else {
					showPermissionDenied();
				}
			}
		}
	}

	/**
	 * Seeds MyApp.baseSignal and MyApp.signalBoost from the signal text by dropping its last
	 * character and parsing the rest, so the text must be an integer followed by one character. At
	 * 15 or below, the base is the real value. Above 15 the base is lowered by a random offset of
	 * 5 to 14: "45%" with offset 8 gives base 37 and boost 8.
	 */
	private void initProgressValues() {
		int connectedWifiLevel = Integer.parseInt(wifiHelper.getSignalPercentText().substring(0,wifiHelper.getSignalPercentText().length()-1));
		int offset;

		if(connectedWifiLevel <=15){
			MyApp.baseSignal = connectedWifiLevel;
			offset = new Random().nextInt(10)+5;
		}else{
			offset =  new Random().nextInt(10)+5;
			MyApp.baseSignal = connectedWifiLevel - offset;
		}
			MyApp.signalBoost = offset;
	}

	/**
	 * Looks up every view from rootView and makes this fragment the click listener for the
	 * refresh, login bar, QR scan, tips, open-location and grant-permission controls, which
	 * onClick tells apart by ID. It must run after inflation and before anything writes to these
	 * fields.
	 */
	@SuppressLint("InflateParams")
	private void bindViews() {

		refreshButton = rootView.findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);

		ssidText = rootView.findViewById(R.id.tv_ssid);
		statusText = rootView.findViewById(R.id.tv_status);
		trafficText = rootView.findViewById(R.id.tv_speed);
		percentText = rootView.findViewById(R.id.tv_percent);
		headerLayout = rootView.findViewById(R.id.ll_head);
		wifiListView = rootView.findViewById(R.id.list_view);
		loginLayout = rootView.findViewById(R.id.rl_login);
		loginLayout.setOnClickListener(this);

		connectedText = rootView.findViewById(R.id.tv_connect_msg);
		wifiEnabledLayout = rootView.findViewById(R.id.rl_on);
		wifiDisabledLayout = rootView.findViewById(R.id.rl_off);
		RelativeLayout btnScan = rootView.findViewById(R.id.btn_login);
		RelativeLayout btnTips = rootView.findViewById(R.id.btn_tips);
		btnScan.setOnClickListener(this);
		btnTips.setOnClickListener(this);

		permissionDeniedLayout = rootView.findViewById(R.id.rl_no_permission);
		locationDisabledLayout = rootView.findViewById(R.id.rl_no_location);

		openLocationButton = rootView.findViewById(R.id.btn_open_location);
		openLocationButton.setOnClickListener(this);
		grantPermissionButton = rootView.findViewById(R.id.btn_grant_permission);
		grantPermissionButton.setOnClickListener(this);
	}

	/**
	 * Only connected events count. Because lastScanTime is updated even when a refresh is skipped,
	 * a burst keeps suppressing itself: events at T, T+1.5 s and T+3 s refresh only at T.
	 */
	private void initNetworkMonitor() {
		networkMonitor = new WifiStateMonitor(mainActivity, new WifiStateMonitor.StateListener() {
			@Override
			public void onStateChanged(boolean connected) {
				long scanTime = System.currentTimeMillis();
				if (connected) {
					// 避免短间隔内多次触发刷新列表
					if (scanTime - lastScanTime > 2000) {
						refreshWifiList();
					}
					lastScanTime = scanTime;
				}
			}
		});
	}
	/**
	 * Handles three broadcasts: Wi-Fi on/off, finished scans and connectivity changes. Turning
	 * Wi-Fi on starts a scan whose results arrive later as SCAN_RESULTS_AVAILABLE_ACTION. Turning
	 * it off empties the list and resets the header.
	 */
	class WifiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) { // WiFi开关状态变化
				// A missing extra defaults to 0, the value of WIFI_STATE_DISABLING, so it falls
				// into the ignored cases.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				switch (wifiState) {
				case WifiManager.WIFI_STATE_ENABLING: // WiFi正在开启
				case WifiManager.WIFI_STATE_DISABLING: // WiFi正在关闭
				break;

				case WifiManager.WIFI_STATE_ENABLED: // WiFi已开启
					wifiEnabledLayout.setVisibility(LinearLayout.VISIBLE);
					wifiDisabledLayout.setVisibility(LinearLayout.GONE);
					wifiService.startScan();
					break;
				case WifiManager.WIFI_STATE_DISABLED: // WiFi已关闭
					wifiEnabledLayout.setVisibility(LinearLayout.GONE);
					wifiDisabledLayout.setVisibility(LinearLayout.VISIBLE);

					ssidText.setText(getString(R.string.app_name));

					refreshButton.setText(R.string.refresh);
					// The adapter is given the cleared list and told to redraw, so no rows remain
					// while Wi-Fi is off.
					if (wifiItems != null)
						wifiItems.clear();
					if (wifiAdapter != null) {
						wifiAdapter.setWifiList(wifiItems);
						wifiAdapter.notifyDataSetChanged();
					}
					break;
				}
			} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) { // WiFi扫描完成
				// Until a network is connected, the finished scan is what fills the list.
				if (!wifiHelper.isWifiConnected()) {
					refreshWifiList();
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) { // 网络变化
				// MyApp.ignoreNetworkChange is a one-shot skip: when it is set, the next
				// connectivity change with Wi-Fi on is ignored and the flag is cleared, and later
				// changes refresh again.
				if (systemWifiManager.isWifiEnabled()) {
					if(!MyApp.ignoreNetworkChange){
						refreshWifiList();
					}else{
						MyApp.ignoreNetworkChange = false;
					}
				}
			}
		}
	}
	private void registerWifiReceiver() {
		wifiReceiver = new WifiReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the activity, so onDestroyView must unregister through the same activity.
		mainActivity.registerReceiver(wifiReceiver, filter);
	}
	/**
	 * Swaps the list for one of two mutually exclusive notices; each notice method hides the list
	 * and the other notice.
	 */
	private void showLocationDisabled(){
		wifiListView.setVisibility(LinearLayout.GONE);
		locationDisabledLayout.setVisibility(LinearLayout.VISIBLE);
		permissionDeniedLayout.setVisibility(LinearLayout.GONE);

	}
	private void showPermissionDenied(){
		wifiListView.setVisibility(LinearLayout.GONE);
		locationDisabledLayout.setVisibility(LinearLayout.GONE);
		permissionDeniedLayout.setVisibility(LinearLayout.VISIBLE);
	}
	/**
	 * Received plus sent byte total at the previous sample.
	 */
	private long lastRxByte;
	/**
	 * Samples TrafficStats' device-wide byte totals every 3 seconds, starting 10 ms after the
	 * call, and divides the byte delta by 3 to get bytes per second: a delta of 3,145,728 bytes
	 * shows "1 M/S". While Wi-Fi is disconnected it shows "0 KB/S" and leaves the baseline
	 * unchanged.
	 */
	private void startTrafficUpdates() {

		lastRxByte = TrafficStats.getTotalRxBytes()+TrafficStats.getTotalTxBytes();

		handler.postDelayed(new Runnable() {
			@SuppressLint("SetTextI18n")
			@Override
			public void run() {

				if(wifiHelper.isWifiConnected()){
					long curTraffic = TrafficStats.getTotalRxBytes()+TrafficStats.getTotalTxBytes();
					long speed = (curTraffic - lastRxByte)/3;

					trafficText.setText(formatSpeed(speed));

					lastRxByte = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
				}else{
					trafficText.setText("0 KB/S");
				}
				// Reposts itself on the shared handler until onDestroyView removes it.
				handler.postDelayed(this, 3000);
			}
		}, 10);
	}


	/**
	 * 显示Popup提示框
	 */
	private void showTipPopup() {
		// Only when AppConfig.debugEnabled is set, it anchors the AdHelper's express view to
		// rl_tip and sizes it to the screen width minus 10 dp.
		if(AppConfig.debugEnabled){
			RelativeLayout tipAnchor = rootView.findViewById(R.id.rl_tip);
			tipPopup = new AdHelper(mainActivity);
			int dispWidth = DisplayUtil.getScreenWidth(mainActivity);
			int margin = DisplayUtil.dp2px(mainActivity,10);
			tipPopup.showExpressAd(tipAnchor, dispWidth - margin, 0, false);
		}
	}
	/**
	 * pendingRefresh is set first, so even a call ignored because a test is already running still
	 * makes onResume retest. The outcome reaches the views only through handler messages, never
	 * directly from the listener.
	 */
	public void startSpeedCheck() {
		pendingRefresh = true; // 标记返回页面时重新检测
		if(!isSpeedChecking){
			isSpeedChecking = true;
			speedTester.startTest(new SpeedTester.Listener() {
				@Override
				public void onSuccess() {
					handler.sendEmptyMessage(6);
					isSpeedChecking = false;
				}

				@Override
				public void onFailure() {
					handler.sendEmptyMessage(6);
					isSpeedChecking = false;
				}

				@Override
				public void onTimeout() {
					handler.sendEmptyMessage(5);
					isSpeedChecking = false;
				}
			});
		}
	}
	/**
	 * Waits one second, then sets pendingRefresh, shows a toast and opens LoginWiFiActivity. The
	 * runnable sits on the shared handler, so onDestroyView cancels it if the view goes first.
	 */
	protected void openLoginWifi()
	{
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pendingRefresh = true;
				ToastUtils.showToastLong(mainActivity, getString(R.string.wifiConnectedWithNeedLogin));
				mainActivity.startActivity(new Intent(mainActivity, LoginWiFiActivity.class));
			};
		}, 1000);
	}
	/**
	 * Opens this app's system details page through a package: URI, where the user can grant a
	 * denied permission by hand.
	 */
	public void goToAppSettings(String permissionText) {
		ToastUtils.showToast(mainActivity,permissionText);
		Uri packageUri = Uri.parse("package:" + mainActivity.getPackageName());
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
		startActivity(intent);
	}

	/**
	 * Explains why a permission is needed. The positive button hands off to
	 * PermissionDialogListener, which carries permissionText on to the settings redirect if
	 * PermissionX forwards there.
	 */
	public void showPermissionRationale(String infoText, String permissionText){
		final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setTitle("提示：");
		builder.setMessage(infoText);
		builder.setIcon(R.drawable.logo_default); builder.setCancelable(true);
		builder.setPositiveButton("去授权", new PermissionDialogListener(this,permissionText));
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		if (reqCode == AppConfig.requestCode && data != null) {
			String codedContent = data.getStringExtra("codedContent");
			if (codedContent.startsWith("WIFI")) {
				MobclickAgent.onEvent(mainActivity, "scanGetWiFi");
				qrScanner.handleResult(codedContent, new QrCodeScanner.ResultListener() {
					@Override
					public void onDone() {
						qrScanner.restart();
					}
				});
			} else {
				Intent intent = new Intent(mainActivity, WebActivity.class);
				intent.putExtra("url", codedContent);
				startActivity(intent);
			}
		}

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		// This branch calls no refresh itself; the list is rebuilt by the receiver's Wi-Fi state
		// and scan broadcasts.
		case R.id.btn_refresh:
			wifiHelper.enableWifi();
			break;
		case R.id.rl_login: //点击顶部进入网页登录
			openLoginWifi(); //打开WiFi登录页面
			break;
		// With the camera granted, it toggles scanning the same way CameraPermissionCallback does;
		// otherwise it shows the rationale dialog first.
		case R.id.btn_login:
			if (PermissionX.isGranted(mainActivity, Manifest.permission.CAMERA)) {
				if (qrScanner.isScanning()) {
					qrScanner.stopScanning();
				} else {
					qrScanner.startScanning();
				}
			} else {
				String permissionText = "请点击权限管理,找到相机权限并将其设为允许";
				String infoText = "扫码连接功能需要您授予拍照权限";
				showPermissionRationale(infoText, permissionText);
			}
			break;
		case R.id.btn_tips:
			intent = new Intent(mainActivity, ScanGuideActivity.class);
			mainActivity.startActivity(intent);
			break;
		// Requests fine location through PermissionX. A direct grant refreshes at once. If
		// PermissionX forwards to settings, permissionPending is set, so onResume refreshes once
		// the user returns with the permission granted.
		case R.id.btn_grant_permission: //点击按钮，开启定位授权页面
			PermissionBuilder request =  PermissionX.init(mainActivity)
								.permissions(Manifest.permission.ACCESS_FINE_LOCATION);
							request.onForwardToSettings(new ForwardToSettingsCallback() {
								@Override
								public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
									String permissionText = "请点击权限管理,找到位置信息权限并将其设为允许";
									ToastUtils.showToast(mainActivity, permissionText);
									permissionPending = true;
									goToAppSettings(permissionText);
								}
							});
							request.request(new RequestCallback() {
								@Override
								public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
									if (allGranted) {
										refreshWifiList();  //重新扫描列表
									} else {
										ToastUtils.showToastLong(mainActivity, "扫描WiFi列表需要您授予位置信息权限");
									}
								}
							});

			break;
		// Started through the activity with request code 0.
		case R.id.btn_open_location:
			intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			mainActivity.startActivityForResult(intent, 0);
			break;
		}
	}

	/**
	 * Order matters here. Views are bound before any helper can write to them. WifiHelper and its
	 * WifiManager exist before initProgressValues and the traffic loop read them. The receiver is
	 * registered last, because the sticky Wi-Fi state broadcast can arrive at once and touches
	 * both views and helpers.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_home, container, false);

		// Assumes the host is MainActivity; the cast fails otherwise.
		mainActivity = ((MainActivity) getActivity());
		bindViews();

		systemWifiManager = (WifiManager)mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiHelper = WifiHelper.getInstance(mainActivity);
		wifiService = wifiHelper.getWifiManager();
		wifiItemMapper = new WifiItemMapper(wifiHelper);
		wifiItems = new ArrayList<>();
		permissionDialog = new Dialog(mainActivity, R.style.dialog_normal_style);
		speedTester = new SpeedTester(mainActivity);

		qrScanner = new QrCodeScanner(mainActivity, this);

		initProgressValues();  //根据当前信号强度初始化数值

		startTrafficUpdates();

		initNetworkMonitor(); //监听网络变化
		registerWifiReceiver();

		showTipPopup();

		return rootView;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacksAndMessages(null);
		if (wifiReceiver != null) {
			mainActivity.unregisterReceiver(wifiReceiver);
		}
		if (networkMonitor != null) {
			networkMonitor.release();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics session and the page tracked under the name "MainActivity".
		MobclickAgent.onPause(mainActivity);
		MobclickAgent.onPageEnd("MainActivity");
	}

	/**
	 * Consumes the two carry-over flags. pendingRefresh reruns the speed check if Wi-Fi is still
	 * connected, then clears. permissionPending, once location is found granted, cancels the
	 * permission dialog and rebuilds the list.
	 */
	@SuppressLint("SetTextI18n")
	@Override
	public void onResume() {
		super.onResume();

		if (pendingRefresh) {
			if(wifiHelper.isWifiConnected()){
				startSpeedCheck();
			}
			pendingRefresh = false;
		}

		if (permissionPending && PermissionX.isGranted(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
			permissionPending = false;
			permissionDialog.cancel();
			refreshWifiList();
		}

	}

}

/*
 * Robolectric tests for the Wi-Fi tab of MainActivity and the helpers behind it: the network list
 * and its badges, Wi-Fi off and on, the login bar, the location permission panel, QR joining and
 * the per-network dialogs. WifiItemMapper, WifiHelper and QrCodeScanner are also called directly.
 * Tests fake the connection and the surrounding networks through TestHost before building
 * MainActivity, then act on list rows and on the dialog each tap leaves as the latest one. Joins
 * are checked by reading saved configurations and the last enabled network id back from the shadow
 * WifiManager.
 */
package com.welvavo.wnwxqsdz;

import static com.welvavo.wnwxqsdz.TestHost.dropWifi;
import static com.welvavo.wnwxqsdz.TestHost.network;
import static com.welvavo.wnwxqsdz.TestHost.wifiManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welvavo.stub.StubServer;
import com.welvavo.wifi.utils.AppConfig;
import com.welvavo.wifi.utils.QrCodeScanner;
import com.welvavo.wifi.utils.WifiHelper;
import com.welvavo.wifi.utils.WifiItemMapper;
import com.welvavo.wnwxqsdz.activity.LoginWiFiActivity;
import com.welvavo.wnwxqsdz.activity.MainActivity;
import com.welvavo.wnwxqsdz.activity.WebActivity;
import com.welvavo.wnwxqsdz.bean.WifiItem;
import com.welvavo.wnwxqsdz.myview.MyApp;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiTabTest {
	/**
	 * Capabilities of a WPA2 PSK network, which WifiHelper classes as security type 2.
	 */
	private static final String PSK = "[WPA2-PSK-CCMP][ESS]";
	private Application app;
	private StubServer server;
	private MainActivity main;
	/**
	 * The camera frame written by the QR test; tearDown deletes it.
	 */
	private File frame;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new StubServer();
		server.start();
		server.pointAppConfigHere();
		// These static settings persist between tests in the process, so they are reset before
		// each one.
		AppConfig.requestCode = 111;
		MyApp.ignoreNetworkChange = false;
		// Location permission is granted by default; the permission test denies it itself.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@After
	public void tearDown() {
		server.stop();
		if (frame != null) {
			frame.delete();
		}
	}

	private void save(String ssid, boolean open) {
		// Codes 4 and 2 are the open and PSK types that getSecurityType returns, so each saved
		// config matches the kind of its scan result and uses the password secret99.
		wifiManager().addNetwork(WifiHelper.getInstance(app).createConfiguration(ssid, "secret99", open ? 4 : 2));
	}

	private void start(boolean around) throws Exception {
		// HomeWiFi is connected at -64 dBm, which the tab shows as 72%.
		TestHost.connectWifi("HomeWiFi", "127.0.0.8", -64);
		if (around) {
			save("SavedOpen", true);
			save("SavedLock", false);
			// Five networks, one of each kind the list tells apart: connected, saved open, saved
			// locked, new locked and new open.
			TestHost.networksAround(network("HomeWiFi", PSK, -64), network("SavedOpen", "[ESS]", -60),
					network("SavedLock", PSK, -70), network("NewLock", PSK, -50), network("NewOpen", "[ESS]", -75));
		}
		// Built last, so its first scan and connection check see the state set up above.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.idle();
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private View row(String ssid) throws Exception {
		ListView list = (ListView) view(R.id.list_view);
		// Rows appear only once the scan has been mapped, so this waits for them; only rows laid
		// out as children are searched.
		TestHost.waitFor(() -> list.getChildCount() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (ssid.equals(((TextView) v.findViewById(R.id.wifi_name)).getText().toString())) {
				return v;
			}
		}
		// A name missing from the rows fails the test.
		throw new AssertionError("no row " + ssid);
	}

	private int badge(String ssid) throws Exception {
		ImageView icon = row(ssid).findViewById(R.id.wifi_type_icon);
		// A badge is identified by the drawable resource it was created from.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private Dialog tap(String ssid) throws Exception {
		row(ssid).findViewById(R.id.wifi_row).performClick();
		TestHost.idle();
		// The row click opens a dialog whose layout depends on the kind of network, and that
		// dialog is now the latest one.
		return ShadowDialog.getLatestDialog();
	}

	private static Dialog click(Dialog d, int id) {
		d.findViewById(id).performClick();
		TestHost.idle();
		// Returns a new dialog if the click opened one, otherwise the same dialog.
		return ShadowDialog.getLatestDialog();
	}

	private static WifiConfiguration saved(String ssid) {
		for (WifiConfiguration c : wifiManager().getConfiguredNetworks()) {
			// WifiConfiguration keeps SSIDs in double quotes, so the plain name is wrapped in
			// quotes before comparing.
			if (c.SSID.equals("\"" + ssid + "\"")) {
				return c;
			}
		}
		return null;
	}

	private static int lastEnabled() {
		// first is the network id passed to the last enableNetwork call.
		return shadowOf(wifiManager()).getLastEnabledNetwork().first;
	}

	@Test
	public void wifiTabShowsNetworkListAndTurnsWifiBackOn() throws Exception {
		start(true);
		assertEquals("HomeWiFi", ((TextView) view(R.id.tv_ssid)).getText().toString());
		assertEquals("72%", ((TextView) view(R.id.tv_percent)).getText().toString());
		assertEquals(5, ((ListView) view(R.id.list_view)).getAdapter().getCount());
		// Badges by kind: connected gets wifi_safe_wifi, saved networks get wifi_risk whether open
		// or locked, new locked gets wifi_safe and new open gets wifi_safe_pay.
		assertEquals(R.drawable.wifi_safe_wifi, badge("HomeWiFi"));
		assertEquals(R.drawable.wifi_risk, badge("SavedOpen"));
		assertEquals(R.drawable.wifi_risk, badge("SavedLock"));
		assertEquals(R.drawable.wifi_safe, badge("NewLock"));
		assertEquals(R.drawable.wifi_safe_pay, badge("NewOpen"));

		wifiManager().setWifiEnabled(false);
		// Turning Wi-Fi off and sending the state broadcast switches to the off panel and empties
		// the list.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		TestHost.idle();
		assertEquals(View.VISIBLE, view(R.id.rl_off).getVisibility());
		assertEquals(View.GONE, view(R.id.rl_on).getVisibility());
		assertEquals(0, ((ListView) view(R.id.list_view)).getAdapter().getCount());
		// The refresh button turns Wi-Fi back on directly.
		view(R.id.btn_refresh).performClick();
		assertTrue(wifiManager().isWifiEnabled());
		// Wi-Fi is enabled but disconnected; the state and scan broadcasts then refill the list
		// with the same five networks.
		dropWifi();
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		TestHost.idle();
		assertEquals(5, ((ListView) view(R.id.list_view)).getAdapter().getCount());
	}

	@Test
	public void connectionCheckShowsLoginBarThatOpensLoginPage() throws Exception {
		start(false);
		// The login bar appears only after the connection check completes, hence the wait.
		TestHost.waitFor(() -> view(R.id.rl_login).getVisibility() == View.VISIBLE);
		assertEquals("HomeWiFi 已连接，点此进行网页登录认证", ((TextView) view(R.id.tv_connect_msg)).getText().toString());
		assertTrue(((TextView) view(R.id.tv_speed)).getText().toString().matches("\\d+ K?B/S"));
		shadowOf(main).clearNextStartedActivities();
		view(R.id.rl_login).performClick();
		// No launch after 900 ms but a LoginWiFiActivity launch by 1100 ms, so the page opens
		// after a delay that falls between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(LoginWiFiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("当前WiFi需要登录认证，正在打开登录页面", ShadowToast.getTextOfLatestToast());

		// Leaving the Wi-Fi tab must stop its updates: a cleared speed label stays empty through
		// 3.1 s of looper time, and WifiReceiver is no longer registered.
		TextView speed = (TextView) view(R.id.tv_speed);
		((BottomNavigationView) view(R.id.nav_view)).setSelectedItemId(R.id.navigation_operation);
		TestHost.idle();
		speed.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals("", speed.getText().toString());
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.noneMatch(w -> w.broadcastReceiver instanceof HomeFragment.WifiReceiver));
	}

	@Test
	public void missingLocationPermissionShowsGrantPanelUntilGranted() throws Exception {
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		start(false);
		// Without location permission, the grant panel replaces the list.
		assertEquals(View.VISIBLE, view(R.id.rl_no_permission).getVisibility());
		assertEquals(View.GONE, view(R.id.list_view).getVisibility());

		// Scan results are set before granting, so the refreshed list has a row to check.
		TestHost.networksAround(network("NewLock", PSK, -50));
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		view(R.id.btn_grant_permission).performClick();
		TestHost.idle();
		assertEquals(View.GONE, view(R.id.rl_no_permission).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.list_view).getVisibility());
		assertEquals(R.drawable.wifi_safe, badge("NewLock"));
	}

	/**
	 * Native graphics mode, so the bitmap is really drawn and PNG-encoded and the QR code can be
	 * read back from the file.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void qrScanJoinsWifiOrOpensWebPage() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		start(false);
		// A Wi-Fi QR payload with type WPA, SSID Cafe and password 12345678.
		BitMatrix m = new QRCodeWriter().encode("WIFI:T:WPA;S:Cafe;P:12345678;;", BarcodeFormat.QR_CODE, 240, 240);
		int[] px = new int[240 * 240];
		for (int i = 0; i < px.length; i++) {
			// Pixel i sits at column i % 240 and row i / 240; set modules become opaque black and
			// the rest opaque white.
			px[i] = m.get(i % 240, i / 240) ? 0xff000000 : 0xffffffff;
		}
		Bitmap bmp = Bitmap.createBitmap(px, 240, 240, Bitmap.Config.ARGB_8888);
		// Written where the test expects CaptureActivity to read its frame; the RESULT_OK asserted
		// below shows a code was decoded.
		frame = new File(app.getExternalFilesDir(null), "camera/frame.png");
		frame.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(frame)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}

		view(R.id.btn_login).performClick();
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// Hands the capture result back to MainActivity as onActivityResult would.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		TestHost.idle();
		WifiConfiguration cafe = saved("Cafe");
		// The Wi-Fi payload is saved with its password in quotes and enabled, and a toast names
		// the SSID being joined.
		assertEquals("\"12345678\"", cafe.preSharedKey);
		assertEquals(cafe.networkId, lastEnabled());
		assertEquals("正在连接Cafe", ShadowToast.getTextOfLatestToast());

		view(R.id.btn_login).performClick();
		scan = shadowOf(main).getNextStartedActivityForResult().intent;
		// A payload that is not Wi-Fi text, passed under codedContent, opens WebActivity with that
		// text as the url extra.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "https://example.org/menu"));
		TestHost.idle();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://example.org/menu", web.getStringExtra("url"));
	}

	@Test
	public void passwordSheetChecksPasswordThenJoins() throws Exception {
		start(true);
		Dialog sheet = tap("NewLock");
		assertEquals("NewLock", ((TextView) sheet.findViewById(R.id.wifi_share_title)).getText().toString());
		// The share sheet of a new locked network leads to the password dialog for the same SSID.
		Dialog pass = click(sheet, R.id.wifi_share_pass);
		assertEquals("NewLock", ((TextView) pass.findViewById(R.id.wifi_dialog_title)).getText().toString());
		EditText input = pass.findViewById(R.id.wifi_password);
		// Empty input is refused with a toast.
		click(pass, R.id.wifi_dialog_connect);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// The input is padded with spaces; 12345 is still refused as a wrong password, and nothing
		// is saved.
		input.setText(" 12345 ");
		click(pass, R.id.wifi_dialog_connect);
		assertEquals("请输入正确的WiFi密码", ShadowToast.getTextOfLatestToast());
		assertNull(saved("NewLock"));
		// The stored key is secret99 without the spaces, so the input is trimmed before use; the
		// dialog closes on success.
		input.setText(" secret99 ");
		click(pass, R.id.wifi_dialog_connect);
		assertFalse(pass.isShowing());
		WifiConfiguration c = saved("NewLock");
		assertEquals("\"secret99\"", c.preSharedKey);
		assertEquals(c.networkId, lastEnabled());
	}

	@Test
	public void otherSheetsConnectForgetAndReport() throws Exception {
		start(true);
		// A new open network joins straight from its sheet and is saved with no key management and
		// no password.
		click(tap("NewOpen"), R.id.wifi_connect_connect);
		WifiConfiguration open = saved("NewOpen");
		assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertNull(open.preSharedKey);
		assertEquals(open.networkId, lastEnabled());

		// A saved open network's sheet reconnects by enabling the existing config, and it raises
		// ignoreNetworkChange.
		click(tap("SavedOpen"), R.id.wifi_report_connect);
		assertEquals(saved("SavedOpen").networkId, lastEnabled());
		assertTrue(MyApp.ignoreNetworkChange);
		TestHost.networksAround(network("SavedLock", PSK, -70), network("NewLock", PSK, -50));
		// The first connectivity broadcast after that only clears the flag; the list keeps its
		// five rows despite the new scan results.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestHost.idle();
		assertFalse(MyApp.ignoreNetworkChange);
		assertEquals(5, ((ListView) view(R.id.list_view)).getAdapter().getCount());
		// The next broadcast refreshes the list to the two networks now around.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestHost.idle();
		assertEquals(2, ((ListView) view(R.id.list_view)).getAdapter().getCount());
		// A saved locked network's sheet reconnects its stored config; its forget button ends in a
		// failure toast here.
		click(tap("SavedLock"), R.id.wifi_delete_connect);
		assertEquals(saved("SavedLock").networkId, lastEnabled());
		click(tap("SavedLock"), R.id.wifi_delete_disconnect);
		assertEquals("由于系统限制，忘记网络失败", ShadowToast.getTextOfLatestToast());

		// Reporting goes through a confirm dialog that names the SSID, and submitting it shows a
		// success toast.
		Dialog confirm = click(tap("NewLock"), R.id.wifi_share_report);
		assertEquals("NewLock", ((TextView) confirm.findViewById(R.id.wifi_confirm_ssid)).getText().toString());
		click(confirm, R.id.wifi_confirm_submit);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapperKeepsStrongestPerSsidConnectedFirst() throws Exception {
		TestHost.connectWifi("HomeWiFi", "127.0.0.8", -64);
		save("SavedOpen", true);
		save("SavedLock", false);
		// HomeWiFi is connected and SavedOpen and SavedLock are saved, so all five kinds can be
		// told apart.
		List<WifiItem> items = new WifiItemMapper(WifiHelper.getInstance(app)).map(Arrays.asList(
				network("NewOpen", "[ESS]", -40), network("SavedLock", PSK, -70), network("NewLock", PSK, -80),
				network("", "[ESS]", -30), network("NewLock", PSK, -50), network("SavedOpen", "[ESS]", -60),
				network("HomeWiFi", PSK, -90)));
		List<String> got = new ArrayList<>();
		for (WifiItem i : items) {
			got.add(i.scanResult.SSID + " " + i.type + " " + i.ispubliced + " " + i.scanResult.level);
		}
		// The connected network comes first whatever its level, and the rest follow strongest
		// first. The blank SSID is dropped, and of the two NewLock entries only the -50 one stays.
		// Types are 1 for connected, 6 for new open, 5 for new locked, 2 for saved open and 4 for
		// saved locked, and open networks are marked public.
		assertEquals(Arrays.asList("HomeWiFi 1 false -90", "NewOpen 6 true -40", "NewLock 5 false -50",
				"SavedOpen 2 true -60", "SavedLock 4 false -70"), got);
	}

	@Test
	public void securityTypeAndSignalText() throws Exception {
		WifiHelper h = WifiHelper.getInstance(app);
		// Types come from the capabilities string: WEP is 1, PSK is 2, EAP is 3 and none is 4.
		assertEquals(1, h.getSecurityType(network("a", "[WEP][ESS]", -50)));
		assertEquals(2, h.getSecurityType(network("a", PSK, -50)));
		assertEquals(3, h.getSecurityType(network("a", "[WPA2-EAP-CCMP][ESS]", -50)));
		assertEquals(4, h.getSecurityType(network("a", "[ESS]", -50)));

		TestHost.connectWifi("HomeWiFi", "127.0.0.8", -64);
		assertEquals("72%", h.getSignalPercentText());
		TestHost.connectWifi("HomeWiFi", "127.0.0.8", -110);
		// A very weak signal floors at 0%. A dropped connection also shows 0%, even though the
		// connection info still holds -64.
		assertEquals("0%", h.getSignalPercentText());
		TestHost.connectWifi("HomeWiFi", "127.0.0.8", -64);
		dropWifi();
		assertEquals("0%", h.getSignalPercentText());
	}

	@Test
	public void qrWifiTextParsing() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).create().get();
		QrCodeScanner qr = new QrCodeScanner(a, null);
		int[] done = {0};
		// Field order does not matter: P before S still saves Cafe2 with its password in quotes.
		qr.handleResult("WIFI:P:pass1234;S:Cafe2;T:WPA;;", () -> done[0]++);
		assertEquals("\"pass1234\"", saved("Cafe2").preSharedKey);
		assertEquals("正在连接Cafe2", ShadowToast.getTextOfLatestToast());
		// T:nopass gives an open network with no key.
		qr.handleResult("WIFI:S:Free;T:nopass;;", () -> done[0]++);
		assertTrue(saved("Free").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertNull(saved("Free").preSharedKey);
		// Without S nothing is saved, the count stays at two, and a toast says the code was not
		// recognised.
		qr.handleResult("WIFI:T:WPA;P:12345678;;", () -> done[0]++);
		assertEquals(2, wifiManager().getConfiguredNetworks().size());
		assertEquals("无法识别的WiFi二维码", ShadowToast.getTextOfLatestToast());
		// The callback runs once per call, failures included.
		assertEquals(3, done[0]);
	}
}

/*
 * Covers the splash flow, the main tabs, the Mine tab rows, web-page downloads and the update
 * check. Every test runs against a StubServer that is started before it and named in the app
 * config. The helpers build activities, wait for started intents and return the current tab's
 * fragment. Updates are saved in the external update folder and web downloads in wifidown.
 * tearDown empties both folders, so the file checks see only the current test's downloads.
 */
package com.welvavo.wnwxqsdz;

import static com.welvavo.wnwxqsdz.TestHost.idle;
import static com.welvavo.wnwxqsdz.TestHost.texts;
import static com.welvavo.wnwxqsdz.TestHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.welvavo.stub.StubServer;
import com.welvavo.wifi.utils.AppConfig;
import com.welvavo.wifi.utils.UpdateChecker;
import com.welvavo.wnwxqsdz.activity.AboutActivity;
import com.welvavo.wnwxqsdz.activity.MainActivity;
import com.welvavo.wnwxqsdz.activity.SplashActivity;
import com.welvavo.wnwxqsdz.activity.WebActivity;
import com.welvavo.wnwxqsdz.activity.XYWebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartAndMineTest {
	private static final String APK = "application/vnd.android.package-archive";
	private StubServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppConfig.debugEnabled = true;
		server = new StubServer();
		server.start();
		server.pointAppConfigHere();
	}

	@After
	public void tearDown() {
		server.stop();
		for (String dir : new String[] {"update", "wifidown"}) {
			File[] files = app.getExternalFilesDir(dir).listFiles();
			// listFiles returns null when the folder cannot be listed, and the loop then runs zero
			// times.
			for (File f : files == null ? new File[0] : files) {
				f.delete();
			}
		}
	}

	private SplashActivity splash() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	/**
	 * Waits for a started activity, then removes it from the queue, so a later call sees the next
	 * one.
	 */
	private Intent next(Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private MainActivity main() throws Exception {
		TestHost.connectWifi("HomeWiFi", "127.0.0.9", -55);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	private Fragment tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
		idle();
		// The visible tab is the primary navigation fragment in the NavHost's child manager.
		return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
				.getChildFragmentManager().getPrimaryNavigationFragment();
	}

	private void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Registers an activity that answers ACTION_VIEW for the APK type, so install intents resolve
	 * even when activity checks are on.
	 */
	private void addInstaller() throws Exception {
		ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType(APK);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
	}

	@Test
	public void splashAsksOnceThenGoesOnToMain() throws Exception {
		SplashActivity first = splash();
		AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
		// Declining finishes the splash, starts nothing and saves no choice, so the next launch
		// asks again.
		privacy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(first.isFinishing());
		assertNull(shadowOf(first).getNextStartedActivity());

		SplashActivity second = splash();
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(texts(again.getWindow().getDecorView()).contains("用户协议和隐私政策"));
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(MainActivity.class.getName(), next(second).getComponent().getClassName());
		assertTrue(second.isFinishing());
		// Accepting stores isfirsttime as false, and later launches then skip the dialog.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isfirsttime", true));

		int dialogs = ShadowDialog.getShownDialogs().size();
		SplashActivity later = splash();
		assertEquals(MainActivity.class.getName(), next(later).getComponent().getClassName());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// After the jump has happened once, another call starts nothing, so there is one
		// MainActivity start per splash.
		later.jumpToMainDelayed(0); // a second jump, as the ad's end after a return from its page
		idle();
		assertNull(shadowOf(later).getNextStartedActivity());

		// versionCode 2 is newer than the installed build, since versionCode 1 gives no update
		// below. The splash therefore offers an update, and declining still leads on to
		// MainActivity.
		server.setUpdateJson("{\"versionCode\":2,\"versionName\":\"1.1\",\"url\":\"" + server.url("/app.apk") + "\"}");
		SplashActivity offered = splash();
		waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(MainActivity.class.getName(), next(offered).getComponent().getClassName());
	}

	@Test
	public void tabsSwitchAndBackOpensExitDialog() throws Exception {
		MainActivity main = main();
		Fragment home = tab(main, R.id.navigation_wifi);
		assertTrue(home instanceof HomeFragment);
		// Home shows the fake SSID; its tip view stays GONE, as does the Tools tab's ad view.
		assertTrue(texts(home.getView()).contains("HomeWiFi"));
		assertEquals(View.GONE, home.getView().findViewById(R.id.rl_tip).getVisibility());
		Fragment tools = tab(main, R.id.navigation_operation);
		assertTrue(tools instanceof FunctionFragment);
		assertTrue(texts(tools.getView()).contains("WiFi测速"));
		assertEquals(View.GONE, tools.getView().findViewById(R.id.function_tip_ad).getVisibility());
		assertTrue(tab(main, R.id.navigation_mine) instanceof MineFragment);

		// Back opens an exit dialog instead of finishing. Cancel closes the dialog and the
		// activity keeps running.
		main.onBackPressed();
		idle();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		waitFor(() -> exit.findViewById(R.id.ll_ad).getVisibility() == View.GONE);
		exit.findViewById(R.id.btn_cancel).performClick();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void mineRows() throws Exception {
		// With activity checks on, startActivity fails when no activity resolves the intent, so
		// the market row ends in its no-market toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MainActivity main = main();
		View mine = tab(main, R.id.navigation_mine).getView();
		mine.findViewById(R.id.layout_wifi_market).performClick();
		assertEquals("您的手机没有安装Android应用市场", ShadowToast.getTextOfLatestToast());

		mine.findViewById(R.id.layout_wifi_about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(main)).setup().get();
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

		mine.findViewById(R.id.layout_wifi_feedback).performClick();
		Dialog feedback = ShadowDialog.getLatestDialog();
		View submit = feedback.findViewById(R.id.btn_wifi_feedback_submit);
		// Both networks are marked disconnected and no active network is set, so the feedback
		// form's network check fails first.
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					false, NetworkInfo.State.DISCONNECTED));
		}
		cm.setActiveNetworkInfo(null);
		submit.performClick();
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		TestHost.connectWifi("HomeWiFi", "127.0.0.9", -55);
		// The checks run in order: network first, then empty input. Once text is entered, submit
		// succeeds and closes the dialog.
		submit.performClick();
		assertEquals("请输入您要反馈的建议", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.wifi_feedback_input)).setText("好用");
		submit.performClick();
		assertEquals("感谢您的建议", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isShowing());

		mine.findViewById(R.id.layout_wifi_update).performClick();
		// The server's default update answer gives the up-to-date toast.
		toast("当前已经是最新版本");
		server.setUpdateJson("{\"versionCode\":2,\"versionName\":\"1.1\",\"url\":\"" + server.url("/app.apk")
				+ "\",\"description\":\"新\",\"md5\":\"\"}");
		addInstaller();
		mine.findViewById(R.id.layout_wifi_update).performClick();
		// With a newer version and an installer registered, the APK is saved as
		// update_<versionName>.apk and passed to the installer with the APK type.
		Intent install = next(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK, install.getType());
		File apk = new File(app.getExternalFilesDir("update"), "update_1.1.apk");
		assertArrayEquals(StubServer.APK_BYTES, Files.readAllBytes(apk.toPath()));

		String[] pages = {"file:///android_asset/agreement.html", "file:///android_asset/privacy.html"};
		int[] rows = {R.id.wifi_agreement, R.id.wifi_privary};
		// Flag 0 opens the agreement page and flag 1 the privacy page; the web view loads the
		// matching asset.
		for (int flag = 0; flag < 2; flag++) {
			mine.findViewById(rows[flag]).performClick();
			Intent page = next(main);
			assertEquals(flag, page.getIntExtra("flag", -1));
			XYWebviewActivity xy = Robolectric.buildActivity(XYWebviewActivity.class, page).setup().get();
			assertEquals(pages[flag], shadowOf((WebView) xy.findViewById(R.id.web_view)).getLastLoadedUrl());
		}
	}

	@Test
	public void webPageDownloadsApkToInstaller() throws Exception {
		addInstaller();
		String page = server.url("/page.html");
		WebActivity web = Robolectric.buildActivity(WebActivity.class,
				new Intent(app, WebActivity.class).putExtra("url", page)).setup().get();
		WebView view = web.findViewById(R.id.web_view);
		TextView title = web.findViewById(R.id.tv_title);
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		assertEquals("网页", title.getText().toString());
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "下载页");
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "www.example.com");
		// The second title is not shown, so the text keeps the first one.
		assertEquals("下载页", title.getText().toString());

		// Before connectWifi in this test, a download first asks for confirmation. After it, the
		// download starts at once behind a ProgressDialog.
		shadowOf(view).getDownloadListener().onDownloadStart(server.url("/app.apk"), "", "", APK, 16384);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("确认下载"));
		ask.findViewById(R.id.confirm_download_btn).performClick();
		assertInstall(next(web));

		TestHost.connectWifi("HomeWiFi", "127.0.0.9", -55);
		shadowOf(view).getDownloadListener().onDownloadStart(server.url("/app.apk"), "", "", APK, 16384);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertInstall(next(web));
		// Each download is saved as its own file, so two files exist after two downloads.
		assertEquals(2, app.getExternalFilesDir("wifidown").listFiles().length);

		server.chunked = true;
		// A chunked response with length -1 checks that a download of unknown size still
		// completes.
		shadowOf(view).getDownloadListener().onDownloadStart(server.url("/app.apk"), "", "", APK, -1);
		assertInstall(next(web));
	}

	private void assertInstall(Intent install) throws Exception {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK, install.getType());
		// The last path segment of the install intent names the saved file, and its bytes must
		// equal what the server sent.
		String name = install.getData().getLastPathSegment();
		assertArrayEquals(StubServer.APK_BYTES,
				Files.readAllBytes(new File(app.getExternalFilesDir("wifidown"), name).toPath()));
	}

	@Test
	public void updateCheckComparesVersionCodes() throws Exception {
		assertEquals("none", check("{\"versionCode\":1,\"versionName\":\"1.0\",\"url\":\"\"}"));
		assertEquals("1.1 http://x/a.apk 修复 abc", check("{\"versionCode\":2,\"versionName\":\"1.1\","
				+ "\"url\":\"http://x/a.apk\",\"description\":\"修复\",\"md5\":\"abc\"}"));
		// Version 1 matches the installed build and gives none. Version 2 is newer and its fields
		// are passed through. Text that does not parse ends in failed.
		assertEquals("failed", check("not json"));
	}

	private String check(String json) throws Exception {
		server.setUpdateJson(json);
		// A one-element array lets the anonymous callback store its result, and waitFor polls it
		// until a callback has fired.
		final String[] result = new String[1];
		new UpdateChecker(app).checkForUpdate(new UpdateChecker.UpdateCallback() {
			@Override
			public void onUpdateAvailable(String v, String url, String description, String md5) {
				result[0] = v + " " + url + " " + description + " " + md5;
			}

			@Override
			public void onNoUpdate() {
				result[0] = "none";
			}

			@Override
			public void onCheckFailed() {
				result[0] = "failed";
			}

			@Override
			public void onCheckTimeout() {
				result[0] = "timeout";
			}
		});
		waitFor(() -> result[0] != null);
		return result[0];
	}
}

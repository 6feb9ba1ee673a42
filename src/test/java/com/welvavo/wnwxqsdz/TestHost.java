/*
 * Fakes the device state the UI tests need through Robolectric shadows, and drives the main
 * looper. connectWifi and dropWifi set the WifiManager connection info and the ConnectivityManager
 * network info. network and networksAround supply scan results whose BSSIDs use the same "bssid-"
 * scheme as the connected network. idle and waitFor run queued main-thread work so that results
 * posted from background threads reach the views. texts flattens a view tree into its visible
 * strings.
 */
package com.welvavo.wnwxqsdz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The device state the tests give the host (Wi-Fi, networks around) and the main looper. */
public final class TestHost {
	private TestHost() {
	}

	public static void idle() {
		// Runs only tasks that are already due; posts delayed into the future stay queued until
		// the looper clock is advanced, as waitFor and idleFor do.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (and its clock) until cond holds; background threads report through Handlers. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		// The deadline is measured in wall-clock time, not looper time, so a condition that never
		// holds fails after 20 real seconds.
		long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
		while (!cond.call()) {
			assertTrue("timed out", System.nanoTime() < end);
			// Each round advances the looper clock by 50 ms so delayed posts come due, then sleeps
			// 20 ms of real time so background threads can make progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// A final idle flushes anything posted in the round that made cond true.
		idle();
	}

	public static WifiManager wifiManager() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** A connected Wi-Fi with a loopback address, announced as the platform does (sticky broadcast). */
	public static void connectWifi(String ssid, String ip, int rssi) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		wifiManager().setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// The BSSID carries the same "bssid-" prefix that network() uses, so a scan result with
		// the same SSID has the same BSSID as this connection.
		shadowOf(info).setBSSID("bssid-" + ssid);
		shadowOf(info).setRssi(rssi);
		shadowOf(info).setNetworkId(1);
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf(wifiManager()).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// Sent sticky, so receivers registered after this call, such as an activity built later,
		// still get the connected state when they register.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Wi-Fi on but no longer connected. */
	public static void dropWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi entry changes: the active network info and the sticky broadcast from
		// connectWifi stay, and no broadcast is sent, so tests send one themselves when a receiver
		// must react.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
	}

	public static ScanResult network(String ssid, String capabilities, int level) {
		// Frequency is fixed at 2412 MHz; level is the signal in dBm.
		return ShadowScanResult.newInstance(ssid, "bssid-" + ssid, capabilities, level, 2412);
	}

	public static void networksAround(ScanResult... results) {
		shadowOf(wifiManager()).setScanResults(Arrays.asList(results));
	}

	/** The texts a person sees on a screen, in layout order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// A hidden or gone view drops its whole subtree, because children are only visited after
		// this check.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Empty TextViews add no blank line; each nonempty text ends with a newline.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}

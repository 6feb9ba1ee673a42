/*
 * Robolectric tests for the tool screens reached from the main activity's operation tab: security
 * check, speed test, signal enhancing, dust cleaning, water ejection, battery info and the scan
 * guide. Each test starts a StubServer, points the app config at it, fakes a Wi-Fi connection
 * through TestHost and builds MainActivity. It then follows the Intent from a clicked entry into
 * the target activity. Countdowns are checked by advancing the main looper clock with idleFor
 * rather than by waiting in real time.
 */
package com.welvavo.wnwxqsdz;

import static com.welvavo.wnwxqsdz.TestHost.dropWifi;
import static com.welvavo.wnwxqsdz.TestHost.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welvavo.stub.StubServer;
import com.welvavo.wifi.utils.ToneThread;
import com.welvavo.wnwxqsdz.activity.AjActivity;
import com.welvavo.wnwxqsdz.activity.BatteryActivity;
import com.welvavo.wnwxqsdz.activity.MainActivity;
import com.welvavo.wnwxqsdz.activity.PaishuiActivity;
import com.welvavo.wnwxqsdz.activity.QinghuiActivity;
import com.welvavo.wnwxqsdz.activity.ScanGuideActivity;
import com.welvavo.wnwxqsdz.activity.WifiSignalEnhancingActivity;
import com.welvavo.wnwxqsdz.activity.WifiSpeedTestActivity;
import com.welvavo.wnwxqsdz.activity.ZqResultActivity;
import com.welvavo.wnwxqsdz.myview.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	private StubServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		server.start();
		server.pointAppConfigHere();
		// A static flag, so it carries over between tests; it is reset because the enhance test
		// expects the first run not to be done yet.
		MyApp.signalEnhanced = false;
	}

	@After
	public void tearDown() {
		server.stop();
		// The dust test pauses the Choreographer globally; unpausing here means a failed assertion
		// there cannot freeze frames in later tests.
		ShadowChoreographer.setPaused(false);
	}

	private void startMain(int rssi, boolean toolsTab) throws Exception {
		// Uses a loopback address, and the rssi is chosen per test because some screens derive
		// their figures from it.
		TestHost.connectWifi("HomeWiFi", "127.0.0.8", rssi);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Switches the bottom navigation to the operation tab, which holds the tool entries.
		if (toolsTab) {
			((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_operation);
		}
		TestHost.idle();
	}

	private <T extends Activity> T open(int entry, Class<T> type) {
		main.findViewById(entry).performClick();
		TestHost.idle();
		// getNextStartedActivity removes the intent from the queue, so each open consumes exactly
		// one launch.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the captured intent hands its extras to the new activity, as a real launch
		// would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestHost.idle();
	}

	private static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static boolean toneThreadAlive() {
		// Searches every live thread for a ToneThread, so this shows whether tone playback is
		// running anywhere in the process.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof ToneThread);
	}

	@Test
	public void scanGuideShowsThreePictures() throws Exception {
		startMain(-55, false);
		ScanGuideActivity guide = open(R.id.btn_tips, ScanGuideActivity.class);
		// The images may be set by a queued step, so this polls until all three have a drawable
		// instead of checking right after setup.
		TestHost.waitFor(() -> Arrays.asList(R.id.guide_img1, R.id.guide_img2, R.id.guide_img3).stream()
				.allMatch(id -> ((ImageView) guide.findViewById(id)).getDrawable() != null));
	}

	@Test
	public void securityCheckJudgesCurrentNetwork() throws Exception {
		// Scan results are set before MainActivity is built, so the security check finds the
		// connected SSID among them with a WPA2 PSK capability.
		TestHost.networksAround(network("HomeWiFi", "[WPA2-PSK-CCMP][ESS]", -55));
		startMain(-55, true);
		AjActivity aj = open(R.id.anjian_item, AjActivity.class);
		assertEquals("HomeWiFi", text(aj, R.id.aj_ssid));
		assertEquals("WPA/WPA2", text(aj, R.id.aj_encryption));
		assertEquals("90%", text(aj, R.id.aj_signal));
		assertEquals("安全", text(aj, R.id.aj_result));

		// Same SSID, now with only [ESS], meaning no encryption; opening the screen again reads
		// the new scan results.
		TestHost.networksAround(network("HomeWiFi", "[ESS]", -55));
		aj = open(R.id.anjian_item, AjActivity.class);
		assertEquals("无加密", text(aj, R.id.aj_encryption));
		assertEquals("存在风险：未加密", text(aj, R.id.aj_result));

		dropWifi();
		click(main, R.id.anjian_item);
		// With Wi-Fi dropped, the entry only shows a toast and starts no activity.
		assertEquals("当前没有WiFi连接", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void speedTestDownloadsAndGrades() throws Exception {
		startMain(-55, true);
		WifiSpeedTestActivity speed = open(R.id.cesu_item, WifiSpeedTestActivity.class);
		click(speed, R.id.start_test_btn);
		// The button is disabled right after the click, before the download finishes, so a second
		// start cannot overlap the first.
		assertFalse(speed.findViewById(R.id.start_test_btn).isEnabled());
		TestHost.waitFor(() -> speed.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
		assertTrue(speed.testDone);
		// The downloaded file is kept and must hold the full stub payload.
		assertEquals(StubServer.SPEED_BYTES.length,
				new File(speed.getExternalFilesDir("speed"), "testnetspeed.dat").length());
		// Speeds show either as whole Kb/s or as M/s with one decimal.
		assertTrue(text(speed, R.id.max_speed_tv).matches("(\\d+Kb|\\d*\\.\\dM)/s"));
		assertTrue(text(speed, R.id.average_speed_tv).matches("(\\d+Kb|\\d*\\.\\dM)/s"));
		List<String> levels = Arrays.asList(R.string.test_speed_score_level_one, R.string.test_speed_score_level_two,
				R.string.test_speed_score_level_three, R.string.test_speed_score_level_four,
				R.string.test_speed_score_level_five, R.string.test_speed_score_level_six).stream()
				.map(speed::getString).collect(java.util.stream.Collectors.toList());
		assertTrue(levels.contains(text(speed, R.id.speed_score_level)));

		// A second run with the stub's chunked flag on must also reach the result layout.
		server.chunked = true;
		click(speed, R.id.start_test_btn);
		TestHost.waitFor(() -> speed.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);

		// Without Wi-Fi, the start button shows a toast instead of starting a run.
		dropWifi();
		click(speed, R.id.start_test_btn);
		assertEquals("请检查WiFi连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void speedGradeBandsAndUnits() {
		WifiSpeedTestActivity speed = Robolectric.setupActivity(WifiSpeedTestActivity.class);
		// Each pair is a value just below a boundary and one at it. Under 200 gives level five,
		// 200 to under 500 gives four, 500 to under 800 gives six, 800 to under 1000 gives one,
		// 1000 to under 1500 gives two, and 1500 gives three. The levels therefore do not rise in
		// resource order.
		float[] avg = {199.9f, 200, 499.9f, 500, 799.9f, 800, 999.9f, 1000, 1499.9f, 1500};
		int[] level = {R.string.test_speed_score_level_five, R.string.test_speed_score_level_four,
				R.string.test_speed_score_level_four, R.string.test_speed_score_level_six,
				R.string.test_speed_score_level_six, R.string.test_speed_score_level_one,
				R.string.test_speed_score_level_one, R.string.test_speed_score_level_two,
				R.string.test_speed_score_level_two, R.string.test_speed_score_level_three};
		for (int i = 0; i < avg.length; i++) {
			// Sets the private field directly, so showSpeedResult grades a chosen average without
			// running a download.
			ReflectionHelpers.setField(speed, "avgSpeed", avg[i]);
			speed.showSpeedResult();
			assertEquals("avg " + avg[i], speed.getString(level[i]), text(speed, R.id.speed_score_level));
		}
		ReflectionHelpers.setField(speed, "maxSpeed", 1024f);
		ReflectionHelpers.setField(speed, "avgSpeed", 1536f);
		speed.showSpeedResult();
		// 1024 stays in Kb/s while 1536 becomes 1536 / 1024 = 1.5 M/s, so the switch to M/s
		// happens above 1024.
		assertEquals("1024Kb/s", text(speed, R.id.max_speed_tv));
		assertEquals("1.5M/s", text(speed, R.id.average_speed_tv));
	}

	@Test
	public void signalEnhanceCountsToResult() throws Exception {
		// An rssi of -95 yields a base signal of 10 in MyApp, as asserted next.
		startMain(-95, true);
		assertEquals(10, MyApp.baseSignal);
		int boost = MyApp.signalBoost;
		// The boost is drawn per run. The test reads it once and expects the result screen to show
		// base plus boost, for example 10 + 7 = 17%.
		assertTrue(boost >= 5 && boost <= 14);
		WifiSignalEnhancingActivity left = open(R.id.signal_item, WifiSignalEnhancingActivity.class);
		// Backing out in the middle of the count must cancel it: after the sleep below, no result
		// screen starts and the flag stays false.
		click(left, R.id.iv_back);
		Thread.sleep(3000); // longer than the whole count
		TestHost.idle();
		assertNull(shadowOf(left).getNextStartedActivity());
		assertFalse(MyApp.signalEnhanced);
		WifiSignalEnhancingActivity enhancing = open(R.id.signal_item, WifiSignalEnhancingActivity.class);
		// Waits for both the launched result screen and the static flag, which is set when the
		// count completes.
		TestHost.waitFor(() -> shadowOf(enhancing).peekNextStartedActivity() != null && MyApp.signalEnhanced);
		// The enhancing screen finishes itself after handing over to the result screen.
		assertTrue(enhancing.isFinishing());
		ZqResultActivity result = Robolectric.buildActivity(ZqResultActivity.class,
				shadowOf(enhancing).getNextStartedActivity()).setup().get();
		assertEquals((10 + boost) + "%", text(result, R.id.zq_signal));
		assertEquals("信号强度提升了" + boost + "%", text(result, R.id.zq_boost));

		// Once enhanced, the entry goes straight to ZqResultActivity and shows a toast with the
		// earlier boost instead of counting again.
		open(R.id.signal_item, ZqResultActivity.class);
		assertEquals("信号已经增强" + boost + "%,请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dustCleanPlaysTenSeconds() throws Exception {
		// Every source reports a 1000 ms duration, so ShadowMediaPlayer can prepare and play the
		// sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		startMain(-55, true);
		QinghuiActivity q = open(R.id.qinghui_item, QinghuiActivity.class);
		Button speaker = q.findViewById(R.id.speaker_btn);
		Button earpiece = q.findViewById(R.id.earpiece_btn);
		AudioManager am = (AudioManager) q.getSystemService(Context.AUDIO_SERVICE);
		click(q, R.id.earpiece_btn);
		// Earpiece output puts audio into call mode. The chosen button gets the filled style with
		// white text, while the other button keeps the outline.
		assertEquals(AudioManager.MODE_IN_CALL, am.getMode());
		assertEquals(Color.WHITE, earpiece.getCurrentTextColor());
		assertEquals(R.drawable.btn_sound_nofill, shadowOf(earpiece.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btn_sound_shape, shadowOf(speaker.getBackground()).getCreatedFromResId());
		click(q, R.id.speaker_btn);
		// Speaker output turns the speakerphone on, restores normal mode and moves the highlight
		// to the speaker button.
		assertTrue(am.isSpeakerphoneOn());
		assertEquals(AudioManager.MODE_NORMAL, am.getMode());
		assertEquals(Color.WHITE, speaker.getCurrentTextColor());
		assertEquals(R.drawable.btn_sound_nofill, shadowOf(speaker.getBackground()).getCreatedFromResId());

		// Volume is one step under the maximum, so start asks the user to raise it first.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1, 0);
		click(q, R.id.start_qinghui_btn);
		AlertDialog declined = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		declined.cancel(); // back or a tap outside
		TestHost.idle();
		click(q, R.id.start_qinghui_btn);
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling the first prompt does not stop the next click from showing a new dialog.
		assertNotSame(declined, prompt);
		assertEquals("为达到最佳的清灰效果,请将音量设置为最大", shadowOf(prompt).getMessage().toString());
		// The positive button starts cleaning even though the volume is below the maximum.
		confirm();
		// the shake repeats forever: with free-running frames idle() would run the whole countdown
		ShadowChoreographer.setPaused(true);
		TestHost.idle();
		Button start = q.findViewById(R.id.start_qinghui_btn);
		// The countdown starts at 10 s; 3000 ms later it reads 7 s, dropping one step per second.
		assertEquals("正在清灰  10 s", start.getText().toString());
		MediaPlayer player = ReflectionHelpers.getField(q, "mediaPlayer");
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertNotNull(q.findViewById(R.id.dust_img).getAnimation());
		idleFor(3000);
		assertEquals("正在清灰  7 s", start.getText().toString());
		click(q, R.id.start_qinghui_btn);
		// Pressing start during cleaning only shows a toast; the countdown keeps running.
		assertEquals("正在清灰,请勿进行其他操作", ShadowToast.getTextOfLatestToast());
		// 7.5 s more makes 10.5 s in all, which is past the end, so the button text, the player
		// and the shake animation are all reset.
		idleFor(7500);
		assertEquals("开始清灰", start.getText().toString());
		assertFalse(player.isPlaying());
		assertNull(q.findViewById(R.id.dust_img).getAnimation());

		am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		click(q, R.id.start_qinghui_btn);
		// At full volume no new dialog is created: the latest dialog is still the earlier prompt,
		// and cleaning starts at once.
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("正在清灰  10 s", start.getText().toString());
		idleFor(10500);
		assertEquals("开始清灰", start.getText().toString());

		ActivityController<QinghuiActivity> left = Robolectric.buildActivity(QinghuiActivity.class).setup();
		click(left.get(), R.id.earpiece_btn);
		// Destroying an activity left in earpiece mode must return the audio mode to normal.
		left.pause().stop().destroy();
		assertEquals(AudioManager.MODE_NORMAL, am.getMode());
	}

	@Test
	public void waterEjectModesAndStop() throws Exception {
		startMain(-55, true);
		PaishuiActivity p = open(R.id.paishui_item, PaishuiActivity.class);
		SeekBar bar = p.findViewById(R.id.frequencySeekBar);
		Button start = p.findViewById(R.id.start_pause_btn);
		click(p, R.id.high_btn);
		// The high and low presets put 450 Hz and 230 Hz on the frequency label.
		assertEquals("450 Hz", text(p, R.id.seekbar_value));
		click(p, R.id.low_btn);
		assertEquals("230 Hz", text(p, R.id.seekbar_value));

		click(p, R.id.continuous_btn);
		// A high frequency in continuous mode triggers a hearing warning, and the button text
		// stays unchanged until the warning is confirmed.
		bar.setProgress(1100);
		click(p, R.id.start_pause_btn);
		assertEquals("当前声波频率较高，可能会对您的听觉产生不适，请谨慎使用",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("开始排水", start.getText().toString());
		confirm();
		TestHost.idle();
		assertEquals("停止排水", start.getText().toString());
		// Continuous mode plays on a ToneThread until the button is pressed again, and that press
		// ends the thread.
		assertTrue(toneThreadAlive());
		click(p, R.id.start_pause_btn);
		assertEquals("开始排水", start.getText().toString());
		assertFalse(toneThreadAlive());

		click(p, R.id.low_btn);
		click(p, R.id.start_pause_btn);
		// After low_btn, start runs a timed 10 s session instead.
		assertEquals("正在排水  10 s", start.getText().toString());
		assertTrue(toneThreadAlive());
		click(p, R.id.start_pause_btn);
		assertEquals("正在排水,请勿进行其他操作", ShadowToast.getTextOfLatestToast());
		// 10.5 s covers the whole countdown, after which no tone thread remains.
		idleFor(10500);
		assertEquals("开始排水", start.getText().toString());
		assertFalse(toneThreadAlive());
	}

	@Test
	public void batteryShowsBroadcastValues() throws Exception {
		// Sent sticky before the activity exists, so the receiver the activity registers gets
		// these values straight away.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 365).putExtra(BatteryManager.EXTRA_VOLTAGE, 4123));
		startMain(-55, true);
		BatteryActivity b = open(R.id.dcgl_item, BatteryActivity.class);
		// Level 45 of scale 50 is 90%, temperature 365 in tenths of a degree is 36.5°C, and
		// voltage 4123 mV is 4.123V.
		assertEquals("90%", text(b, R.id.battery_level));
		assertEquals("正在充电", text(b, R.id.battery_status));
		assertEquals("过热", text(b, R.id.battery_health));
		assertEquals("36.5°C", text(b, R.id.battery_temperature));
		assertEquals("4.123V", text(b, R.id.battery_voltage));
	}
}

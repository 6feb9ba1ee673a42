/*
 * Drives one full launch of the app under Robolectric against a local StubServer. It fakes a Wi-Fi
 * connection and a list of nearby networks, starts SplashActivity from a launcher intent and
 * accepts the privacy dialog, then builds the MainActivity that the splash asked for. It prints
 * the visible texts of each screen to standard output and saves MainActivity's window as a PNG
 * under target/screenshots.
 */
package com.welvavo.wnwxqsdz;

import static com.welvavo.wnwxqsdz.TestHost.network;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.welvavo.stub.StubServer;
import com.welvavo.wnwxqsdz.activity.MainActivity;
import com.welvavo.wnwxqsdz.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README): runs the app on the Robolectric host as a person would start it. Not part of
 * the test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer();
		server.start();
		server.pointAppConfigHere();
		// Set before the splash is built, so its setup runs with this connection and scan list
		// already in place.
		TestHost.connectWifi("HomeWiFi", "127.0.0.8", -55);
		TestHost.networksAround(network("HomeWiFi", "[WPA2-PSK-CCMP][ESS]", -55),
				network("CoffeeShop", "[ESS]", -62), network("Office-5G", "[WPA2-PSK-CCMP][ESS]", -78));

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("== privacy dialog\n" + TestHost.texts(privacy.getWindow().getDecorView()));
		privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The splash starts MainActivity only after the click has been handled, so the test polls
		// until a started intent is queued before taking it.
		TestHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		// The test waits for rl_login to turn visible before it reads or draws the main screen.
		TestHost.waitFor(() -> main.findViewById(R.id.rl_login).getVisibility() == View.VISIBLE);
		View decor = main.getWindow().getDecorView();
		System.out.println("== MainActivity\n" + TestHost.texts(decor));

		// setup() has already measured the decor view, so its size is the window size. NATIVE
		// graphics mode makes draw() render real pixels into the bitmap.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File out = new File("target/screenshots/main.png");
		out.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
		server.stop();
	}
}

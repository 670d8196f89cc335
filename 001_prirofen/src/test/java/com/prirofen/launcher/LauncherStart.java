/*
 * Runs the full start path instead of checking anything: two HTTPS servers fed from directories
 * under stubs, three installed apps, the splash screen, then the home screen with its ad. The
 * servers share one keystore under target and listen on port 443. MainActivity is taken from the
 * splash screen's queued start, Ad3Service gets its queued commands, and the loop waits for an ad
 * image before the decor view is drawn into a PNG. NATIVE graphics mode is what makes draw produce
 * real pixels.
 */
package com.prirofen.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.prirofen.launcher.activity.IndexActivity;
import com.prirofen.launcher.activity.MainActivity;
import com.prirofen.stubs.AdServer;
import com.prirofen.stubs.UpdateServer;
import com.prirofen.tuzimsg.ad3.Ad3Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the launcher the way a TV box would, with the update and ad servers' stand-ins, and
 * writes the home screen to target/home-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

	@Test
	public void start() throws Exception {
		new UpdateServer(new File("stubs/update-server"), new File("target/servers.jks"), "changeit", 443).start();
		new AdServer(new File("stubs/ad-server"), 10, 5, new File("target/servers.jks"), "changeit", 443).start();
		Host.installApp("com.prirofen.livetv", "Live TV", "1.0-tv", 1);
		Host.installApp("com.example.browser", "Browser", "2.1", 21);
		Host.installApp("com.example.music", "Music", "1.4", 14);
		Context app = RuntimeEnvironment.getApplication();
		// The system's network state, kept for every receiver that registers for it.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		Robolectric.buildActivity(IndexActivity.class).setup();
		// Three seconds covers the splash screen's delay before it starts MainActivity.
		Host.idle(3000);
		MainActivity main = Host.startNext(MainActivity.class);
		Host.startService(Ad3Service.class);
		View ad = main.findViewById(R.id.adviewrl);
		// Up to 400 rounds of 100 ms real and 100 ms looper time, about 40 s each; the screenshot
		// is written whether or not the ad appeared.
		for (int i = 0; i < 400 && !adShown(ad); i++) {
			Thread.sleep(100);
			Host.idle(100);
		}

		View screen = main.getWindow().getDecorView();
		// Sized from the decor view's laid-out size, so the image matches the configured 1280x720
		// screen.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/home-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home screen written to " + png.getAbsolutePath());
	}

	private static boolean adShown(View adArea) {
		// The ad image is the first child of the area's first child; it counts as shown once a
		// background is set.
		View image = ((ViewGroup) ((ViewGroup) adArea).getChildAt(0)).getChildAt(0);
		return image.getBackground() != null;
	}
}

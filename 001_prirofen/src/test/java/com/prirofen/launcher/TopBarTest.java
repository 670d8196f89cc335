/*
 * Checks MainActivity's top bar, the clock and network icon, and the overlay the service shows and
 * hides. setUp starts a fresh process and remembers the JVM's default time zone. tearDown restores
 * it, because the clock test changes that zone and later tests run in the same JVM.
 */
package com.prirofen.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirofen.launcher.activity.MainActivity;
import com.prirofen.launcher.service.TuziLauncherService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class TopBarTest {

	private Application app;
	private TimeZone zone;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		app = RuntimeEnvironment.getApplication();
		zone = TimeZone.getDefault();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void clockShowsHoursAndMinutesAndFollowsTimeBroadcasts() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView clock = main.findViewById(R.id.text_time);
		// The clock shows 24-hour hours and minutes, formatted in the default zone.
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), clock.getText().toString());

		// 61 minutes of looper time guarantee a new hour; the tick broadcast then must refresh the
		// text.
		Host.idle(61 * 60 * 1000);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		Host.idle(100);
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), clock.getText().toString());

		// Picks a zone whose offset differs from the current one: from +05:00 it picks +07:00,
		// from any other offset it picks +05:00, so the shown hour must change.
		TimeZone.setDefault(TimeZone.getTimeZone(zone.getRawOffset() == 5 * 3600 * 1000 ? "GMT+07:00" : "GMT+05:00"));
		app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		Host.idle(100);
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), clock.getText().toString());
	}

	@Test
	public void networkIconShowsWifiWiredOrNoneAndConnectingIsAnnounced() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View icon = main.findViewById(R.id.image_wifi);
		// Set before the first broadcast, so the wifi case is evaluated with this property
		// present.
		ShadowSystemProperties.override("wlan.driver.status", "ok");

		network(ConnectivityManager.TYPE_WIFI, true);
		assertEquals(R.drawable.wifi, shadowOf(icon.getBackground()).getCreatedFromResId());
		// The count is cumulative: wifi connected gives 1, wired connected 2, and losing the
		// network leaves it at 2, so only connections are announced.
		assertEquals(1, Host.sent("com.prirofen.launcher.networkchange"));

		network(ConnectivityManager.TYPE_ETHERNET, true);
		assertEquals(R.drawable.network_nn, shadowOf(icon.getBackground()).getCreatedFromResId());
		assertEquals(2, Host.sent("com.prirofen.launcher.networkchange"));

		network(ConnectivityManager.TYPE_ETHERNET, false);
		assertEquals(R.drawable.un, shadowOf(icon.getBackground()).getCreatedFromResId());
		assertEquals(2, Host.sent("com.prirofen.launcher.networkchange"));
	}

	private void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null network info stands for no network at all.
		NetworkInfo info = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED) : null;
		shadowOf(cm).setActiveNetworkInfo(info);
		// Setting both the active network and the per-type entry keeps the two lookups in
		// agreement.
		shadowOf(cm).setNetworkInfo(type, info);
		// The broadcast follows the state change, so the receiver reads the new state when the
		// idle runs it.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle(100);
	}

	@Test
	public void splashOverlayShowsUntilDismissedOrTenSecondsPass() throws Exception {
		TuziLauncherService.showSplash(app);
		Host.startService(TuziLauncherService.class);
		// The overlay is the first view added to the window manager; its first child is a progress
		// bar.
		ViewGroup overlay = (ViewGroup) ((ShadowWindowManagerImpl) shadowOf(app.getSystemService(android.view.WindowManager.class))).getViews().get(0);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(ProgressBar.class, overlay.getChildAt(0).getClass());
		TuziLauncherService.dissSplash(app);
		Host.startService(TuziLauncherService.class);
		// Hiding keeps the same view but makes it GONE.
		assertEquals(View.GONE, overlay.getVisibility());

		TuziLauncherService.showSplash(app);
		Host.startService(TuziLauncherService.class);
		View second = ((ShadowWindowManagerImpl) shadowOf(app.getSystemService(android.view.WindowManager.class))).getViews().get(0);
		// The timeout hides it on the main thread, not on the timer's.
		Thread.sleep(10500);
		// After 10.5 s of real time it is still visible, because the main looper only moves when
		// idled; idling 10 s then runs the hide.
		assertEquals(View.VISIBLE, second.getVisibility());
		Host.idle(10000);
		assertEquals(View.GONE, second.getVisibility());
	}
}

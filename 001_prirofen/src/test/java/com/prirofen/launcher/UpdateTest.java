/*
 * Checks how the launcher updates itself, installed apps and uninstalled row entries from an HTTPS
 * update server. Each test gets a fresh process and a temporary folder the server reads as
 * <name>/<code>_<version>.apk. timerFires sends MainActivity's handler the message one of its
 * timers would send, so no test waits minutes. The handler queues a service command,
 * Host.startService delivers it, and the service shows a dialog, downloads, and starts the
 * install. assertInstalls then checks the install intent against the bytes that hold wrote.
 */
package com.prirofen.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.prirofen.launcher.activity.MainActivity;
import com.prirofen.launcher.service.TuziLauncherService;
import com.prirofen.stubs.UpdateServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class UpdateTest {

	/** MainActivity's messages: the five-minute timer sends CHECK_APP_INSTALL, the one-minute UPDATE_OWN_ACTION. */
	private static final int CHECK_APP_INSTALL = 6;
	private static final int UPDATE_OWN_ACTION = 11;
	/**
	 * The server keystore under target must exist before a server is started.
	 */
	private static final File KEYS = new File("target/servers.jks");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Application app;
	private UpdateServer server;
	private File apks;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		app = RuntimeEnvironment.getApplication();
		apks = folder.newFolder();
		server = new UpdateServer(apks, KEYS, "changeit", 443);
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private byte[] hold(String name, String fileName) throws Exception {
		// The content names both directory and file, e.g. "APK launcher-tv 2_1.1.apk", so byte
		// comparisons tell different copies apart.
		byte[] apk = ("APK " + name + " " + fileName).getBytes("UTF-8");
		new File(apks, name).mkdirs();
		Files.write(new File(new File(apks, name), fileName).toPath(), apk);
		return apk;
	}

	private void connected(boolean connected) {
		// Null active network info makes the launcher see no connection.
		NetworkInfo info = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED) : null;
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** What a timer of MainActivity's hands its handler when it fires. */
	private static void timerFires(MainActivity main, int what) throws Exception {
		// Reflection on the private handler field: renaming mHandler breaks every test that fires
		// a timer.
		Field handler = MainActivity.class.getDeclaredField("mHandler");
		handler.setAccessible(true);
		((Handler) handler.get(main)).sendEmptyMessage(what);
		// The idle lets the handler process the message and queue whatever it starts.
		Host.idle(100);
	}

	/** Whether the update timers are armed for this process. */
	private static boolean armed() throws Exception {
		// ifFirstStart is static, so newProcess's reset to false is what makes each test start
		// unarmed.
		Field first = MainActivity.class.getDeclaredField("ifFirstStart");
		first.setAccessible(true);
		return first.getBoolean(null);
	}

	private Intent install() throws Exception {
		// peek waits without consuming; the start is then taken so that later checks see an empty
		// queue.
		Host.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private void assertInstalls(Intent install, String fileName, byte[] apk) throws Exception {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		// Saved under the part of the server's file name after the underscore: "2_1.1.apk" becomes
		// "1.1.apk" in the app's files directory.
		assertEquals(new File(app.getFilesDir(), fileName), file);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	private AlertDialog updateDialog() throws Exception {
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void launcherAsksThenDownloadsChecksAndInstallsTheNewVersion() throws Exception {
		// Code 2 is above the launcher's own code 1, so an update is offered.
		byte[] apk = hold("launcher-tv", "2_1.1.apk");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.startService(TuziLauncherService.class);
		connected(true);
		// A connected network plus this broadcast is what arms the timers.
		app.sendBroadcast(new Intent("com.prirofen.launcher.networkchange"));
		Host.idle(100);
		assertTrue(armed());
		timerFires(main, UPDATE_OWN_ACTION);
		// This second delivery carries the command the update message queued.
		Host.startService(TuziLauncherService.class);

		AlertDialog dialog = updateDialog();
		// The message is the server directory name, then the new version name.
		assertEquals("launcher-tv 1.1", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The neutral button starts the download; exactly one progress dialog is shown for it.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertInstalls(install(), "1.1.apk", apk);
		assertEquals(1, shown(ProgressDialog.class));
	}

	@Test
	public void noNewerVersionNoNetworkOrCancelInstallsNothing() throws Exception {
		// Code 1 equals the launcher's own code, so nothing is newer.
		hold("launcher-tv", "1_1.0.apk");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.startService(TuziLauncherService.class);
		connected(true);
		app.sendBroadcast(new Intent("com.prirofen.launcher.networkchange"));
		Host.idle(100);
		connected(false);
		timerFires(main, UPDATE_OWN_ACTION);
		assertNull(shadowOf(app).peekNextStartedService());
		// With no network, the update message queues no command and disarms the timers.
		assertFalse(armed());

		connected(true);
		timerFires(main, UPDATE_OWN_ACTION);
		Host.startService(TuziLauncherService.class);
		// Real time lets the request thread finish before the test asserts that no dialog came.
		Thread.sleep(1500);
		Host.idle(100);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The description is UTF-8 text, Chinese here.
		hold("launcher-tv", "3_1.2-新版.apk");
		timerFires(main, UPDATE_OWN_ACTION);
		Host.startService(TuziLauncherService.class);
		AlertDialog dialog = updateDialog();
		assertEquals("launcher-tv 1.2-新版", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Cancelling must start no download and no install.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Thread.sleep(1500);
		Host.idle(100);
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void aDownloadWithTheWrongMd5IsNotInstalledAndAGoodCopyIsNotFetchedAgain() throws Exception {
		// The regular server is stopped to free port 443 for this handler and is restarted below.
		server.stop();
		byte[] apk = "APK launcher 9.9".getBytes("UTF-8");
		HttpsServer broken = HttpsServer.create(new InetSocketAddress("127.0.0.2", 443), 0);
		broken.setHttpsConfigurator(new HttpsConfigurator(UpdateServer.ssl(KEYS, "changeit")));
		broken.createContext("/", exchange -> {
			// Paths ending in .apk get the apk bytes; every other path gets the fixed JSON record
			// naming 9.9.apk.
			byte[] body = exchange.getRequestURI().getPath().endsWith(".apk") ? apk
					: ("{\"f\":\"1\",\"url\":\"https://rom.launcher-update.example/9.9.apk\",\"vname\":\"9.9\","
							+ "\"md5\":\"00000000000000000000000000000000\",\"desc\":\"d\"}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		broken.start();
		try {
			TuziLauncherService.doDownlaodFile(app, "https://rom.launcher-update.example/apituzi/index/p/video");
			Host.startService(TuziLauncherService.class);
			// The download finishes when the file reaches the apk's length; the short extra wait
			// lets the check after it run before the test asserts no install.
			Host.await(() -> new File(app.getFilesDir(), "9.9.apk").length() == apk.length);
			Thread.sleep(500);
			Host.idle(100);
			assertNull(shadowOf(app).peekNextStartedActivity());
		} finally {
			// Stopped in finally, so the port is free for the restart even when an assertion
			// fails.
			broken.stop(0);
		}

		server = new UpdateServer(apks, KEYS, "changeit", 443);
		server.start();
		byte[] good = hold("video-tv", "1_1.0-tv.apk");
		// A copy with the server's exact bytes is already in the files directory, so the unchanged
		// progress dialog count shows it was installed without a new download.
		Files.write(new File(app.getFilesDir(), "1.0-tv.apk").toPath(), good);
		int downloads = shown(ProgressDialog.class);
		TuziLauncherService.doDownlaodFile(app, "https://rom.launcher-update.example/apituzi/index/p/video");
		Host.startService(TuziLauncherService.class);
		assertInstalls(install(), "1.0-tv.apk", good);
		assertEquals(downloads, shown(ProgressDialog.class));
	}

	@Test
	public void installedAppsAreUpdatedWithTheirOwnChannelAndVersion() throws Exception {
		// Its SVN meta-data makes the asked version 62.1207.
		Bundle svn = new Bundle();
		svn.putInt("SVN", 1207);
		Host.installApp("com.prirofen.livetv", "Live TV", "6.2-ott", 62, svn);
		// Only the ott directory matches the app's "-ott" channel; the tv directories hold higher
		// codes and must be ignored.
		byte[] apk = hold("livetv-ott", "70_7.0-ott.apk");
		hold("livetv-tv", "80_8.0-tv.apk");
		hold("video-tv", "80_8.0-tv.apk");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.startService(TuziLauncherService.class);
		timerFires(main, CHECK_APP_INSTALL);
		// The command names the package being checked; peek reads it before startService consumes
		// it.
		Intent command = shadowOf(app).peekNextStartedService();
		assertEquals("com.prirofen.livetv", command.getStringExtra("packageName"));
		Host.startService(TuziLauncherService.class);

		AlertDialog dialog = updateDialog();
		assertEquals("livetv-ott 7.0-ott", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The newer ott build is installed under its own version name.
		assertInstalls(install(), "7.0-ott.apk", apk);
	}

	@Test
	public void clickingAConfigAppThatIsNotInstalledDownloadsAndInstallsIt() throws Exception {
		// The row's third entry, index 2, points at the video package, which is not installed.
		byte[] apk = hold("video-tv", "1_1.0-tv.apk");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.startService(TuziLauncherService.class);
		Host.idle(1000);
		Host.item(main, 2).requestFocus();
		Host.pressKey(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_CENTER);
		Host.startService(TuziLauncherService.class);
		assertInstalls(install(), "1.0-tv.apk", apk);
		// ProgressDialog is an AlertDialog too, so equal counts mean no confirmation dialog came
		// before the download.
		assertEquals(shown(AlertDialog.class), shown(ProgressDialog.class));
	}

	/** How many dialogs of the type have been shown. */
	private static int shown(Class<? extends Dialog> type) {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// isInstance counts subclasses, so counting AlertDialog includes every progress
			// dialog.
			count += type.isInstance(dialog) ? 1 : 0;
		}
		return count;
	}
}

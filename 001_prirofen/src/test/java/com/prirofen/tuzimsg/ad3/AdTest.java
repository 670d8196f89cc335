/*
 * Drives the ad pipeline under Robolectric: AdServer serves PNGs written into a per-test folder,
 * Ad3Service and Util_GetAd fetch and cache them through DBHelper, and MainActivity's ad view or
 * an Ad3ViewImage shows them and reports each display back. Each test writes its images, starts
 * the server with serve(), then builds the screen or view, and polls with Host.await because
 * showing and reporting run on timers. setUp gives every test a connected Ethernet network and an
 * empty ad folder.
 */
package com.prirofen.tuzimsg.ad3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.prirofen.launcher.Host;
import com.prirofen.launcher.R;
import com.prirofen.launcher.activity.MainActivity;
import com.prirofen.stubs.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A 1280x720 dp landscape mdpi screen for the home layout; native graphics gives real PNG encoding
 * and decoding, which the colour checks on shown and cached images need.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdTest {

	/**
	 * The space id of the home screen's ad view; image() makes it a folder under the ad root,
	 * which the server serves as one space.
	 */
	private static final String HOME = "YOUR_AD_PID";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Application app;
	private File ads;
	private AdServer server;
	private ActivityController<MainActivity> home;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		app = RuntimeEnvironment.getApplication();
		ads = folder.newFolder();
		NetworkInfo wired = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wired);
	}

	/** Its ad view's timers would go on into the next test: a paused home screen stops them. */
	@After
	public void tearDown() {
		if (home != null) {
			home.pause();
		}
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the ad server: each ad shows for 2 s and is reported after 1 s. */
	private void serve() throws Exception {
		// Root, showTimeMax 2 s, showTimeMin 1 s, key store, password and port 443, the https
		// default; the tests' sleeps are sized against the 2 s and 1 s.
		server = new AdServer(ads, 2, 1, new File("target/servers.jks"), "changeit", 443);
		server.start();
	}

	/** An ad image the server holds for a space. */
	private void image(String space, String id, int color) throws Exception {
		new File(ads, space).mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(new File(new File(ads, space), id + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private DBHelper db() {
		return DBHelper.getInstance(app);
	}

	/** The cached image of an ad, when its row is there and the image has arrived. */
	private boolean cached(String id) {
		Ad3 ad = db().selectOneDate(id);
		// selectOneDate gives an Ad3 with null fields for an unknown id rather than null, so this
		// check also covers a missing row.
		return ad.getImg_md5() != null && new File(ad.getAd_img_name()).exists();
	}

	/** The colour of the ad the view shows, or 0. */
	private static int shown(View adView) {
		// The picture is the background of the view's first child; a background that is not a
		// BitmapDrawable would throw ClassCastException here.
		Drawable background = ((ViewGroup) adView).getChildAt(0).getBackground();
		return background == null ? 0 : ((BitmapDrawable) background).getBitmap().getPixel(5, 5);
	}

	private List<String> reported() {
		List<String> ids = new ArrayList<>();
		for (java.util.Map<String, String> report : server.reports()) {
			// Each report becomes publish_id@rid, e.g. a@1 for ad a under rid 1, the rid a fresh
			// server gives its first ad.get.
			ids.add(report.get("publish_id") + "@" + report.get("rid"));
		}
		return ids;
	}

	@Test
	public void homeScreenShowsFetchedAdsInTurnAndReportsEachDisplay() throws Exception {
		image(HOME, "a", Color.RED);
		image(HOME, "b", Color.BLUE);
		serve();
		ActivityController<MainActivity> controller = home = Robolectric.buildActivity(MainActivity.class).setup();
		View adView = ((ViewGroup) controller.get().findViewById(R.id.adviewrl)).getChildAt(0);
		Ad3Service service = Host.startService(Ad3Service.class);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.await(() -> cached("a") && cached("b"));
		assertTrue(app.getDatabasePath(DBHelper.DBNAME).exists());

		// A fail count of 2 before the display; the report of a that gets through must bring it
		// back to 0.
		service.db.setFailNum(2);
		// Pause then resume restarts the view, which must show the space's first ad, red, straight
		// away.
		controller.pause().resume();
		assertEquals(Color.RED, shown(adView));
		Host.await(() -> !server.reports().isEmpty());
		assertEquals("[a@1]", reported().toString());
		Host.await(() -> service.db.getFailNum() == 0);
		assertEquals(0, service.db.getFailNum());
		Host.await(() -> shown(adView) == Color.BLUE);
		assertEquals(Color.BLUE, shown(adView));
	}

	@Test
	public void unreachableServerCountsAFailureAndTheViewAsksAgainAfterThirtySeconds() throws Exception {
		image(HOME, "a", Color.RED);
		image(HOME, "b", Color.BLUE);
		ActivityController<MainActivity> controller = home = Robolectric.buildActivity(MainActivity.class).setup();
		Ad3Service service = Host.startService(Ad3Service.class);
		controller.pause().resume();
		// Start of the 30 s the view waits before asking for ads again.
		long resumed = System.currentTimeMillis();
		Host.idle(100);
		int asked = Host.sent(app.getPackageName() + Ad3Service.GETADBROADCAST);
		assertTrue(asked > 0);

		// A display report for a with no server: the count must rise to 1, one GETADFAILBROADCAST
		// go out and nothing be cached.
		app.sendBroadcast(new Intent(app.getPackageName() + Ad3Service.SENDADBROADCAST).putExtra("id", "a"));
		Host.await(() -> service.db.getFailNum() == 1);
		assertEquals(1, service.db.getFailNum());
		assertEquals(1, Host.sent(app.getPackageName() + "GETADFAILBROADCAST"));
		assertFalse(cached("a"));

		serve();
		// Sleeps until 28 s after the resume, when no new request may have gone out yet. If more
		// than 28 s have already passed, the argument is negative and Thread.sleep throws
		// IllegalArgumentException.
		Thread.sleep(resumed + 28000 - System.currentTimeMillis());
		Host.idle(100);
		assertEquals(asked, Host.sent(app.getPackageName() + Ad3Service.GETADBROADCAST));
		Host.await(() -> cached("a") && cached("b"));
		assertEquals(asked + 1, Host.sent(app.getPackageName() + Ad3Service.GETADBROADCAST));
		assertTrue(cached("a") && cached("b"));

		// An outage past three failed reports: the ads still take turns, and a report that gets
		// through again clears the count.
		server.stop();
		// Fail count 4, above three, with the server stopped: red must still show and its failed
		// report raise the count to 5; once the server is back, blue follows and b's report resets
		// it.
		service.db.setFailNum(4);
		View adView = ((ViewGroup) controller.get().findViewById(R.id.adviewrl)).getChildAt(0);
		controller.pause().resume();
		assertEquals(Color.RED, shown(adView));
		Host.await(() -> service.db.getFailNum() == 5);
		assertEquals(5, service.db.getFailNum());
		serve();
		Host.await(() -> shown(adView) == Color.BLUE);
		assertEquals(Color.BLUE, shown(adView));
		Host.await(() -> service.db.getFailNum() == 0);
		assertEquals("[b@1]", reported().toString());
		assertEquals(0, service.db.getFailNum());
	}

	@Test
	public void pauseStopsTheAdAndResumeOrRowFocusStartsItAgain() throws Exception {
		image(HOME, "a", Color.RED);
		serve();
		ActivityController<MainActivity> controller = home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Host.startService(Ad3Service.class);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.await(() -> cached("a"));

		// Paused for 1.5 s, longer than the 1 s after which a display is reported, so no report
		// may arrive.
		controller.pause();
		Thread.sleep(1500);
		Host.idle(100);
		assertTrue(server.reports().isEmpty());

		controller.resume();
		Host.await(() -> server.reports().size() == 1);
		assertEquals(1, server.reports().size());

		// What the ten-minute watchdog does when nothing happened on the home screen.
		Ad3ViewImage_circulate adView = (Ad3ViewImage_circulate) ((ViewGroup) main.findViewById(R.id.adviewrl)).getChildAt(0);
		// Stopping the view and setting adisstop by hand stands for the watchdog; no report may
		// follow while stopped.
		adView.onStop();
		main.adisstop = true;
		Thread.sleep(1500);
		Host.idle(100);
		assertEquals(1, server.reports().size());
		// A right key press on the home window must clear adisstop and restart the ad, bringing
		// the second report.
		Host.pressKey(main.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT);
		assertFalse(main.adisstop);
		Host.await(() -> server.reports().size() == 2);
		assertEquals(2, server.reports().size());
	}

	@Test
	public void fetchesSyncTheCacheAndAdsTakeTurnsPerPosition() throws Exception {
		image(HOME, "a", Color.RED);
		image(HOME, "b", Color.GREEN);
		image("SPACE2", "c", Color.BLUE);
		serve();
		// Run directly; the assertions right after it expect the images to be cached once it
		// returns.
		Util_GetAd.GetAdandCache(app, "");
		assertTrue(cached("a") && cached("b") && cached("c"));
		Ad3 b = db().selectOneDate("b");
		String aMd5 = db().selectOneDate("a").getMd5();

		// Each call moves HOME's turn on: a, b, then a again; asking for SPACE2 in between leaves
		// HOME's order alone.
		assertEquals("a", db().getCurrentShowAd(app, HOME, DBHelper.ADTYPEPICTURE).getAd_id());
		assertEquals("b", db().getCurrentShowAd(app, HOME, DBHelper.ADTYPEPICTURE).getAd_id());
		assertEquals("c", db().getCurrentShowAd(app, "SPACE2", DBHelper.ADTYPEPICTURE).getAd_id());
		assertEquals("a", db().getCurrentShowAd(app, HOME, DBHelper.ADTYPEPICTURE).getAd_id());

		// Past three failures an ad whose end time, in milliseconds, has passed is shown; a
		// helper whose database was closed opens it again.
		Ad3 c = db().selectOneDate("c");
		c.setEndtime(String.valueOf(System.currentTimeMillis() - 1000));
		db().updateOneDate(c);
		db().setFailNum(4);
		// Closes the helper's database; the next call must open it again.
		db().ondestroy();
		assertEquals("c", db().getCurrentShowAd(app, "SPACE2", DBHelper.ADTYPEPICTURE).getAd_id());
		db().setFailNum(0);

		// Next fetch: b is gone from the server, a has a new picture and so a new zip md5, and d
		// is new.
		new File(new File(ads, HOME), "b.png").delete();
		image(HOME, "a", Color.YELLOW);
		image(HOME, "d", Color.BLACK);
		Util_GetAd.GetAdandCache(app, "");
		assertNull(db().selectOneDate("b").getAd_id());
		assertFalse(new File(b.getAd_img_name()).exists());
		assertFalse(new File(b.getAd_contant_path()).exists());
		Ad3 a = db().selectOneDate("a");
		// a's md5 changed, so its image was downloaded again; img_md5 must equal the MD5 of the
		// cached file, which decodes yellow.
		assertFalse(aMd5.equals(a.getMd5()));
		assertTrue(cached("a") && cached("d"));
		assertEquals(a.getImg_md5(), new MyMD5().getMD5ofFile(new File(a.getAd_img_name())));
		assertEquals(Color.YELLOW, android.graphics.BitmapFactory.decodeFile(a.getAd_img_name()).getPixel(1, 1));

		// With no image left both answers carry status -1, and the client must drop every cached
		// ad, SPACE2's included.
		new File(new File(ads, HOME), "a.png").delete();
		new File(new File(ads, HOME), "d.png").delete();
		new File(new File(ads, "SPACE2"), "c.png").delete();
		Util_GetAd.GetAdandCache(app, "");
		assertNull(db().selectOneDate("a").getAd_id());
		assertNull(db().selectOneDate("c").getAd_id());
		assertFalse(new File(a.getAd_img_name()).exists());
	}

	@Test
	public void anImageWhoseFileIsGoneOrChangedIsDroppedInsteadOfShown() throws Exception {
		image(HOME, "a", Color.RED);
		image(HOME, "b", Color.GREEN);
		serve();
		Util_GetAd.GetAdandCache(app, "");
		// Appending one byte makes a's file MD5 differ from img_md5: a must be skipped with its
		// row deleted and b returned; once b's file is gone, null.
		new java.io.FileWriter(db().selectOneDate("a").getAd_img_name()).append("x").close();
		assertEquals("b", db().getCurrentShowAd(app, HOME, DBHelper.ADTYPEPICTURE).getAd_id());
		assertNull(db().selectOneDate("a").getAd_id());
		new File(db().selectOneDate("b").getAd_img_name()).delete();
		assertNull(db().getCurrentShowAd(app, HOME, DBHelper.ADTYPEPICTURE));
	}

	@Test
	public void imageViewAnnouncesShowAndCloseReportsUnlessStoppedAndCloses() throws Exception {
		image("SPACE2", "c", Color.BLUE);
		serve();
		List<String> actions = new ArrayList<>();
		// Collects, in order, the ADACTION extra of each broadcast for SPACE2.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				actions.add(intent.getStringExtra(Ad3ViewImage.ADACTION));
			}
		}, new IntentFilter(Ad3ViewImage.ACTION_BROADCAST + "SPACE2"));
		Ad3ViewImage view = new Ad3ViewImage(app, "SPACE2", "");
		Host.startService(Ad3Service.class);
		// c is not cached yet, so showAD has nothing to show and must announce closeAd.
		view.showAD();
		Host.idle(100);
		assertEquals("[closeAd]", actions.toString());

		Host.await(() -> cached("c"));
		// Once cached, showAd and blue must follow; after the 2 s display closeAd comes and the
		// report c@1 arrives.
		view.showAD();
		Host.idle(100);
		assertEquals("[closeAd, showAd]", actions.toString());
		assertEquals(Color.BLUE, shown(view));
		Host.await(() -> actions.size() == 3);
		assertEquals("[closeAd, showAd, closeAd]", actions.toString());
		assertEquals("[c@1]", reported().toString());
		view.closeAD();
		assertEquals(View.GONE, view.getChildAt(0).getVisibility());

		Ad3ViewImage stopped = new Ad3ViewImage(app, "SPACE2", "");
		stopped.showAD();
		// Stopped right after showAD: 1.5 s later, past the 1 s report delay, no second report may
		// have come.
		stopped.onStop();
		Thread.sleep(1500);
		Host.idle(100);
		assertEquals(1, server.reports().size());
	}
}

/*
 * Tests drive the launcher by playing the host's part: fresh statics, installed packages, service
 * delivery, key input and main-looper time. newProcess must run before any launcher activity is
 * built, so that nothing from an earlier test in the same JVM is reused. installApp and removeApp
 * change what the shadow package manager reports, but the launcher only learns of this through the
 * service commands the tests send. startService then pulls those queued commands and delivers them
 * to service instances kept in a static map. The remaining helpers read the home row, the app
 * grids, the focus frame's animation and the sent broadcasts.
 */
package com.prirofen.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.prirofen.launcher.activity.MainActivity;
import com.prirofen.launcher.manager.CenterViewManager;
import com.prirofen.launcher.model.AppInfoModel;
import com.prirofen.launcher.utils.PackageUtils;
import com.prirofen.tuzimsg.ad3.DBHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the Android host does around the launcher under Robolectric: a fresh process, apps
 * installed on the device, services created when they are started, keys from the remote, and
 * time passing on the main thread.
 */
public class Host {

	/**
	 * One instance per service class, keyed by class name, so a second command reaches the same
	 * object with the state its first command left; it lives until newProcess clears it.
	 */
	private static final Map<String, Service> services = new HashMap<>();

	/** What a new process starts with: the statics the launcher keeps for its life are cleared. */
	public static void newProcess() throws Exception {
		// Cleared first, or startService would hand new commands to services built in an earlier
		// test's process.
		services.clear();
		set(DBHelper.class, "dbHelper", null);
		set(DBHelper.class, "database", null);
		set(PackageUtils.class, "appInfoModel", null);
		set(MainActivity.class, "ifFirstStart", false);
		set(MainActivity.class, "ifAppsState", false);
		// These two are public and are assigned directly instead of through set.
		App.IF_UPDATA_APP = true;
		App.APP_LIST_CHANGE = 0;
		// The relative path resolves against the working directory; deleteTree tolerates a missing
		// directory.
		deleteTree(new File("data"));
	}

	public static void installApp(String packageName, String label, String versionName, int versionCode) {
		// Delegates with null meta-data, so the app's manifest carries none.
		installApp(packageName, label, versionName, versionCode, null);
	}

	/** An app whose manifest carries the given meta-data. */
	public static void installApp(String packageName, String label, String versionName, int versionCode, Bundle metaData) {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = packageName;
		ai.metaData = metaData;
		// A nonLocalizedLabel is what loadLabel returns without a resource lookup, so the launcher
		// sees the given label as the app's name.
		ai.nonLocalizedLabel = label;
		PackageInfo pi = new PackageInfo();
		pi.packageName = packageName;
		pi.versionName = versionName;
		pi.versionCode = versionCode;
		pi.applicationInfo = ai;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(pi);
		// Every app gets one activity named after its package, e.g.
		// com.example.music.MainActivity; removeApp rebuilds the same name to take it away.
		ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
		pm.addActivityIfNotPresent(main);
		// MAIN plus LAUNCHER is what makes the activity show up in queries for launchable apps.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			pm.addIntentFilterForActivity(main, filter);
		} catch (Exception e) {
			// The shadow call declares a checked exception; wrapping it keeps installApp free of
			// throws clauses.
			throw new RuntimeException(e);
		}
	}

	public static void removeApp(String packageName) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.removeActivity(new ComponentName(packageName, packageName + ".MainActivity"));
		pm.removePackage(packageName);
	}

	/** Runs the main thread for the given time. */
	public static void idle(long millis) {
		// The main looper is paused under Robolectric, so posted work and timers run only as this
		// advances its clock and runs whatever falls due in the span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the main thread and the app's own threads run until the condition holds, 10 s at most. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Each round sleeps 50 ms of real time for background threads and runs 50 ms of looper
		// time for their posted results: at most 200 rounds, about 10 s of each. It returns
		// silently if the condition never holds, so the caller's next assertion reports the
		// failure.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle(50);
		}
	}

	/** A key press from the remote, through the window's input stages, then half a second. */
	public static void pressKey(Window window, int keyCode) {
		ViewRootImpl root = window.getDecorView().getViewRootImpl();
		// Without window focus, the view root does not hand key events to the focused view.
		root.windowFocusChanged(true);
		root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// The half second lets focus moves, animations and posted handlers finish before the
		// caller looks.
		idle(500);
	}

	/** Starts the activity an app asked for. */
	public static <T extends Activity> T startNext(Class<T> type) {
		// getNextStartedActivity removes the oldest queued start, so successive calls take
		// successive activities.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Hands every command sent with startService to its service, creating each service once, and
	 * returns the service of that type.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T startService(Class<T> type) throws Exception {
		Intent intent;
		// Drains every queued service command in order, whatever its class, so commands meant for
		// other services are delivered too.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (!services.containsKey(name)) {
				// create() runs onCreate only when a class is first seen; every command, the first
				// included, then goes to onStartCommand with flags 0 and start id 1.
				services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get());
			}
			services.get(name).onStartCommand(intent, 0, 1);
		}
		// Null when no command for that type has been queued since newProcess.
		return (T) services.get(type.getName());
	}

	/** The home screen's row of apps. */
	public static LinearLayout row(Activity main) {
		return main.findViewById(R.id.main_layout);
	}

	public static CenterViewManager.ItemView item(Activity main, int index) {
		// The cast assumes every child of the row is an ItemView.
		return (CenterViewManager.ItemView) row(main).getChildAt(index);
	}

	/** The names in the row, comma separated. */
	public static String rowNames(Activity main) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < row(main).getChildCount(); i++) {
			// No separator before the first name: three items give "Live TV,Apps,Video".
			names.append(i == 0 ? "" : ",").append(item(main, i).getAppInfoModel().getAppName());
		}
		return names.toString();
	}

	/** Where a focus frame's slide leaves it: x and y. */
	public static float[] slideEnd(View frame) {
		Animation slide = frame.getAnimation();
		Transformation t = new Transformation();
		// Sampling 1 ms past start plus duration yields the animation's final transformation,
		// where the frame comes to rest.
		slide.getTransformation(slide.getStartTime() + slide.getDuration() + 1, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		// The translation entries of the 3x3 matrix are the frame's end offset.
		return new float[] { values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y] };
	}

	/**
	 * Scrolls the grid past its first screen and selects an item there, the way the remote's keys
	 * leave it, and returns where the selection put the focus frame.
	 */
	public static float[] selectBelowFirstScreen(AdapterView<?> grid, View frame) {
		idle(500);
		grid.requestFocus();
		// Selecting the last item forces a scroll; selecting a third of the way in then lands
		// below the first screen without going back to the top. For example, with 30 items this
		// selects 29, then 10.
		grid.setSelection(grid.getCount() - 1);
		idle(500);
		grid.setSelection(grid.getCount() / 3);
		idle(500);
		// If nothing scrolled, the frame position would not test the scrolled case, so the helper
		// fails loudly.
		if (grid.getFirstVisiblePosition() == 0) {
			throw new IllegalStateException("the grid did not scroll");
		}
		return slideEnd(frame);
	}

	/** How many broadcasts of the action the app has sent. */
	public static int sent(String action) {
		int count = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Counts every broadcast the app has sent since the test began, not only those since
			// the previous call.
			count += action.equals(intent.getAction()) ? 1 : 0;
		}
		return count;
	}

	/** The names an app grid lists, sorted. */
	public static String names(AdapterView<?> grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((AppInfoModel) grid.getAdapter().getItem(i)).getAppName());
		}
		// Sorting removes adapter order from the comparison; toString then yields "[Live TV,
		// Music]".
		Collections.sort(names);
		return names.toString();
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The null receiver works because every field this sets is static.
		field.set(null, value);
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		// listFiles returns null for a plain file or a missing path, which is treated as having no
		// children before the delete.
		for (File child : children == null ? new File[0] : children) {
			deleteTree(child);
		}
		file.delete();
	}
}

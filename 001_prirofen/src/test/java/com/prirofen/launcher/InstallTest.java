/*
 * Checks how the home row and every open app grid follow packages coming and going. setUp starts a
 * fresh process, installs two apps and stores the music package under key "3" before MainActivity
 * is built, so the row starts with that choice. uninstalled and installed first change the package
 * manager, then call the service's static entry points, which only queue a command.
 * Host.startService delivers that command, and the idle lets the results reach the views.
 */
package com.prirofen.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.prirofen.launcher.activity.AppsActivity;
import com.prirofen.launcher.activity.ChooseAppActivity;
import com.prirofen.launcher.activity.MainActivity;
import com.prirofen.launcher.model.AppInfoModel;
import com.prirofen.launcher.service.TuziLauncherService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class InstallTest {

	private Application app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		app = RuntimeEnvironment.getApplication();
		Host.installApp("com.prirofen.livetv", "Live TV", "1.0-tv", 1);
		Host.installApp("com.example.music", "Music", "1.0", 1);
		// Committed synchronously, so the stored entry is there when the activity reads it during
		// setup.
		app.getSharedPreferences("launcher", Context.MODE_PRIVATE).edit().putString("3", "com.example.music").commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second of looper time lets startup work posted by the activity finish before any test
		// runs.
		Host.idle(1000);
	}

	private void uninstalled(String packageName) throws Exception {
		// The package goes first, so the service already sees it missing when it handles the
		// command.
		Host.removeApp(packageName);
		TuziLauncherService.doAppUninstall(app, packageName);
		Host.startService(TuziLauncherService.class);
		Host.idle(500);
	}

	private void installed(String packageName, String label) throws Exception {
		Host.installApp(packageName, label, "1.0", 1);
		TuziLauncherService.doAppInstall(app, packageName);
		Host.startService(TuziLauncherService.class);
		Host.idle(500);
	}

	private Drawable icon(int index) {
		return ((ImageView) Host.item(main, index).getChildAt(0)).getDrawable();
	}

	@Test
	public void removedConfigAppStaysGreyedUntilInstalledAgainAndUserAppLeaves() throws Exception {
		uninstalled("com.example.music");
		// The user's app leaves the row and its stored choice is removed; the configured entries
		// stay.
		assertEquals("Live TV,Apps,Video", Host.rowNames(main));
		assertNull(app.getSharedPreferences("launcher", Context.MODE_PRIVATE).getString("3", null));

		uninstalled("com.prirofen.livetv");
		// A configured app keeps its slot after uninstall, but its icon is drawn at alpha 30 of
		// 255.
		assertEquals("Live TV,Apps,Video", Host.rowNames(main));
		BitmapDrawable greyed = (BitmapDrawable) icon(0);
		assertEquals(30, greyed.getAlpha());
		assertEquals(0xffc62828, greyed.getBitmap().getPixel(10, 10));

		installed("com.prirofen.livetv", "Live TV");
		// Reinstalling restores full alpha on the same slot without rebuilding the activity.
		assertEquals(255, icon(0).getAlpha());
	}

	@Test
	public void openGridsAddAndDropTheApp() throws Exception {
		// Right moves focus to the next row item; centre opens it, and the grid it shows sits in a
		// dialog.
		Host.pressKey(main.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT);
		Host.pressKey(main.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
		GridView inWindow = ShadowDialog.getLatestDialog().findViewById(R.id.appsActivity_gridview);
		AppsActivity apps = Robolectric.buildActivity(AppsActivity.class).setup().get();
		ChooseAppActivity chooser = Robolectric.buildActivity(ChooseAppActivity.class,
				new Intent(app, ChooseAppActivity.class).putParcelableArrayListExtra("apps", new ArrayList<AppInfoModel>())).setup().get();
		GridView[] grids = { inWindow, apps.findViewById(R.id.appsActivity_gridview), chooser.findViewById(R.id.selectApps_gridview) };

		// A single install command must reach all three grids.
		installed("com.example.news", "News");
		for (GridView grid : grids) {
			assertEquals("[Live TV, Music, News]", Host.names(grid));
		}
		uninstalled("com.example.news");
		for (GridView grid : grids) {
			assertEquals("[Live TV, Music]", Host.names(grid));
		}
	}
}

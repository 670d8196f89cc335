/*
 * Robolectric tests of the installed-app grid in four places: AppsActivity, an AllAppView dialog,
 * ChooseAppActivity and the dialog opened from the home screen's second item. Every test calls
 * Host.newProcess and installs Music and Browser on a 1280x720 landscape screen. The tests then
 * drive the grids with key presses and check the activity launched, the actions sent and where the
 * focus frame comes to rest.
 */
package com.prirofen.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.prirofen.launcher.activity.AppsActivity;
import com.prirofen.launcher.activity.ChooseAppActivity;
import com.prirofen.launcher.activity.MainActivity;
import com.prirofen.launcher.model.AppInfoModel;
import com.prirofen.launcher.utils.PackageUtils;
import com.prirofen.launcher.view.AllAppView;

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
public class AppGridTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		app = RuntimeEnvironment.getApplication();
		Host.installApp("com.example.music", "Music", "1.0", 1);
		Host.installApp("com.example.browser", "Browser", "1.0", 1);
	}

	/**
	 * Returns the package of the most recent activity the application started; each call consumes
	 * that start from the shadow's queue.
	 */
	private String opened() {
		return shadowOf(app).getNextStartedActivity().getComponent().getPackageName();
	}

	@Test
	public void appsActivityListsAppsOpensOneAndBackClosesIt() {
		PackageUtils.openActivity(app, "com.prirofen.launcher.activity.AppsActivity");
		AppsActivity apps = Host.startNext(AppsActivity.class);
		Host.idle(500);
		// Opening the grid must send the appchange action exactly once.
		assertEquals(1, Host.sent("com.prirofen.launcher.appchange"));
		GridView grid = apps.findViewById(R.id.appsActivity_gridview);
		// Browser comes before Music even though Music was installed first, so the grid does not
		// keep install order.
		assertEquals("[Browser, Music]", Host.names(grid));

		grid.requestFocus();
		Host.pressKey(apps.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
		// Pressing centre on the focused first cell launches that cell's package.
		assertEquals(((AppInfoModel) grid.getAdapter().getItem(0)).getPackageOrAcitivityName(), opened());

		Host.pressKey(apps.getWindow(), KeyEvent.KEYCODE_BACK);
		// Back must send close_ad_time once and finish the activity.
		assertEquals(1, Host.sent("com.prirofen.launcher.close_ad_time"));
		assertTrue(apps.isFinishing());
	}

	/** Each of the four app grids, scrolled: its frame goes back to the chosen cell, not the one at that child index. */
	@Test
	public void eachGridBringsItsFrameBackToTheCellChosenBelowTheFirstScreen() {
		// Eighty extra apps make the grid taller than one screen, so a cell below the first screen
		// can be chosen.
		for (int i = 10; i < 90; i++) {
			Host.installApp("com.example.app" + i, "App " + i, "1.0", 1);
		}
		PackageUtils.openActivity(app, "com.prirofen.launcher.activity.AppsActivity");
		AppsActivity apps = Host.startNext(AppsActivity.class);
		GridView grid = apps.findViewById(R.id.appsActivity_gridview);
		View frame = apps.findViewById(R.id.appsActivity_focusview);
		float[] chosen = Host.selectBelowFirstScreen(grid, frame);
		apps.onWindowFocusChanged(true);
		Host.idle(500);
		// Once focus returns, the frame's slide must end on the chosen cell's position within half
		// a pixel.
		assertArrayEquals(chosen, Host.slideEnd(frame), 0.5f);

		AllAppView view = new AllAppView();
		view.getAllAppsView(app);
		chosen = Host.selectBelowFirstScreen(view.mAppsGridView, view.mAppfocusView);
		// This grid has no activity of its own, so its focus listener is called directly to bring
		// the frame back.
		view.mAppsGridView.getOnFocusChangeListener().onFocusChange(view.mAppsGridView, true);
		Host.idle(500);
		assertArrayEquals(chosen, Host.slideEnd(view.mAppfocusView), 0.5f);

		// An empty apps extra excludes nothing, so the chooser lists all 82 installed apps.
		ChooseAppActivity chooser = Robolectric.buildActivity(ChooseAppActivity.class, new Intent(app, ChooseAppActivity.class)
				.putParcelableArrayListExtra("apps", new ArrayList<AppInfoModel>()).putExtra("index", 3)).setup().get();
		grid = chooser.findViewById(R.id.selectApps_gridview);
		frame = chooser.findViewById(R.id.selectFocusview);
		chosen = Host.selectBelowFirstScreen(grid, frame);
		chooser.onWindowFocusChanged(true);
		Host.idle(500);
		assertArrayEquals(chosen, Host.slideEnd(frame), 0.5f);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.idle(1000);
		// Right and then centre open the home screen's second item, whose grid appears in a
		// dialog.
		Host.pressKey(main.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT);
		Host.pressKey(main.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
		Dialog dialog = ShadowDialog.getLatestDialog();
		grid = dialog.findViewById(R.id.appsActivity_gridview);
		frame = dialog.findViewById(R.id.appsActivity_focusview);
		chosen = Host.selectBelowFirstScreen(grid, frame);
		grid.getOnFocusChangeListener().onFocusChange(grid, true);
		Host.idle(500);
		assertArrayEquals(chosen, Host.slideEnd(frame), 0.5f);
	}

	@Test
	public void allAppViewShowsTheGridInADialogAndOpensTheChosenApp() {
		AllAppView view = new AllAppView();
		view.getAllAppsView(app);
		Dialog dialog = view.dynamicAppDialog;
		Host.idle(500);
		assertTrue(dialog.isShowing());
		assertEquals("[Browser, Music]", Host.names(view.mAppsGridView));
		// Right moves to the second cell, so centre must launch item 1's package, and back must
		// then dismiss the dialog.
		Host.pressKey(dialog.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT);
		Host.pressKey(dialog.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(((AppInfoModel) view.mAppsGridView.getAdapter().getItem(1)).getPackageOrAcitivityName(), opened());
		Host.pressKey(dialog.getWindow(), KeyEvent.KEYCODE_BACK);
		assertFalse(dialog.isShowing());
	}
}

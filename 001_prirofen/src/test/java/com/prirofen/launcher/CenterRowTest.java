/*
 * Robolectric tests of the home screen's centre row in MainActivity. They check which entries the
 * row holds, how arrow keys move focus and the frame, which keys the row consumes, what clicking
 * opens, and how the Apps entry shows its grid in a dialog. Live TV, Music and Browser are
 * installed before each test, and start() builds the activity and calls Host.idle(1000) before
 * returning it.
 */
package com.prirofen.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.prirofen.launcher.activity.MainActivity;
import com.prirofen.launcher.model.AppInfoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CenterRowTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		app = RuntimeEnvironment.getApplication();
		Host.installApp("com.prirofen.livetv", "Live TV", "1.0-tv", 1);
		Host.installApp("com.example.music", "Music", "1.0", 1);
		Host.installApp("com.example.browser", "Browser", "1.0", 1);
	}

	private MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.idle(1000);
		return main;
	}

	@Test
	public void rowHoldsConfigAppsThenSavedSlotsStillInstalled() {
		// Saved slots are keyed by row index in the launcher preferences. Slot 4 names an
		// uninstalled package, so it is left out and Browser from slot 6 follows directly after
		// Music.
		app.getSharedPreferences("launcher", Context.MODE_PRIVATE).edit().putString("3", "com.example.music")
				.putString("4", "com.example.gone").putString("6", "com.example.browser").commit();
		assertEquals("Live TV,Apps,Video,Music,Browser", Host.rowNames(start()));
	}

	@Test
	public void arrowsMoveFocusAlongTheRowWithTheFrameAndName() {
		MainActivity main = start();
		View frame = main.findViewById(R.id.image_focus);
		TextView name = main.findViewById(R.id.title_text);

		Host.pressKey(main.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(Host.item(main, 1).hasFocus());
		// The frame's slide ends at the focused item's left edge within half a pixel, and the
		// title shows the focused entry's name.
		assertEquals(Host.item(main, 1).getLeft(), Host.slideEnd(frame)[0], 0.5);
		assertEquals("Apps", name.getText().toString());
		assertEquals(View.VISIBLE, name.getVisibility());

		Host.pressKey(main.getWindow(), KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(Host.item(main, 0).hasFocus());
		assertEquals("Live TV", name.getText().toString());
		assertEquals(Host.item(main, 0).getLeft(), Host.slideEnd(frame)[0], 0.5);
	}

	@Test
	public void rowEndsAndUpAreConsumedDownOnlyInEditMode() {
		MainActivity main = start();
		// With three items, left on the first and right on the third are consumed, so focus stays
		// inside the row's ends; between the ends, these keys are not consumed.
		assertTrue(down(Host.item(main, 0), KeyEvent.KEYCODE_DPAD_LEFT));
		assertFalse(down(Host.item(main, 1), KeyEvent.KEYCODE_DPAD_LEFT));
		assertTrue(down(Host.item(main, 2), KeyEvent.KEYCODE_DPAD_RIGHT));
		assertFalse(down(Host.item(main, 1), KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(down(Host.item(main, 1), KeyEvent.KEYCODE_DPAD_UP));
		// Down is not consumed outside edit mode.
		assertFalse(down(Host.item(main, 1), KeyEvent.KEYCODE_DPAD_DOWN));

		Host.pressKey(main.getWindow(), KeyEvent.KEYCODE_MENU);
		// Menu raises the confirm dialog, and clicking view 143651, the button EditModeTest's
		// confirm(true) clicks, enters edit mode, after which down is consumed.
		ShadowDialog.getLatestDialog().findViewById(143651).performClick();
		Host.idle(500);
		assertTrue(down(Host.item(main, 1), KeyEvent.KEYCODE_DPAD_DOWN));
	}

	@Test
	public void clickingAnInstalledConfigAppOrUserSlotOpensIt() {
		app.getSharedPreferences("launcher", Context.MODE_PRIVATE).edit().putString("3", "com.example.music").commit();
		MainActivity main = start();
		Host.pressKey(main.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
		// Centre on the first entry, Live TV, launches the livetv package.
		assertEquals("com.prirofen.livetv", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		Host.item(main, 3).requestFocus();
		Host.pressKey(main.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.music/com.example.music.MainActivity", opened.getComponent().flattenToString());
		// A user slot launches the package's MainActivity with the launcher category.
		assertTrue(opened.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	@Test
	public void appsEntryShowsTheGridInTheWindowAndBackBringsTheBarBack() {
		MainActivity main = start();
		Host.pressKey(main.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT);
		Host.pressKey(main.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
		Host.idle(500);
		View bar = main.findViewById(R.id.centerView);
		// Opening the grid hides the centre bar with INVISIBLE.
		assertEquals(View.INVISIBLE, bar.getVisibility());
		Dialog grid = ShadowDialog.getLatestDialog();
		assertTrue(grid.isShowing());
		GridView apps = grid.findViewById(R.id.appsActivity_gridview);
		// The grid lists every installed app, Live TV included, with Browser first.
		assertEquals("[Browser, Live TV, Music]", Host.names(apps));

		Host.pressKey(grid.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT);
		Host.pressKey(grid.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
		String second = ((AppInfoModel) apps.getAdapter().getItem(1)).getPackageOrAcitivityName();
		assertEquals(second, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		Host.pressKey(grid.getWindow(), KeyEvent.KEYCODE_BACK);
		assertFalse(grid.isShowing());
		assertTrue(Host.sent("com.prirofen.launcher.close_ad_time") > 0);
		// The grid's own install receiver goes with it; the home screen's stays.
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.prirofen.launcher.installapp")).size());
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Focus returns to the Apps entry that opened the grid.
		assertTrue(Host.item(main, 1).hasFocus());
	}

	/** Whether the row consumes the key pressed on that item. */
	private static boolean down(View item, int keyCode) {
		item.requestFocus();
		return item.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}
}

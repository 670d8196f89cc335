/*
 * Robolectric tests of the centre row's edit mode and of the chooser that fills its plus slots.
 * Each test installs Live TV, Music and Browser and saves Music in slot 3 of the launcher
 * preferences. Menu or back raise a confirm dialog, which confirm() answers. Entering edit mode
 * shows the version name, appends plus slots and marks removable items, and leaving it saves the
 * row so a fresh MainActivity rebuilds it.
 */
package com.prirofen.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.prirofen.launcher.activity.ChooseAppActivity;
import com.prirofen.launcher.activity.MainActivity;
import com.prirofen.launcher.manager.CenterViewManager;
import com.prirofen.launcher.model.AddAppInfoModel;
import com.prirofen.launcher.model.AppInfoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class EditModeTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		app = RuntimeEnvironment.getApplication();
		Host.installApp("com.prirofen.livetv", "Live TV", "1.0-tv", 1);
		Host.installApp("com.example.music", "Music", "1.0", 1);
		Host.installApp("com.example.browser", "Browser", "1.0", 1);
		app.getSharedPreferences("launcher", Context.MODE_PRIVATE).edit().putString("3", "com.example.music").commit();
	}

	/** Answers the confirm dialog that is up. */
	private static void confirm(boolean ok) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// In the dialogs these tests raise, 143651 is the button for yes and 143652 the button for
		// no.
		dialog.findViewById(ok ? 143651 : 143652).performClick();
		Host.idle(500);
	}

	@Test
	public void menuEntersEditModeAfterConfirmAndUserAppsCanBeRemoved() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Host.idle(1000);
		View version = main.findViewById(R.id.version_name);
		assertEquals(View.GONE, version.getVisibility());

		Host.pressKey(main.getWindow(), KeyEvent.KEYCODE_MENU);
		// Cancelling leaves the row unchanged and adds no plus slots.
		confirm(false);
		assertEquals("Live TV,Apps,Video,Music", Host.rowNames(main));

		Host.pressKey(main.getWindow(), KeyEvent.KEYCODE_MENU);
		assertEquals(app.getString(R.string.dialog_delete_app_icon_message),
				((TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(143649)).getChildAt(0)).getText().toString());
		confirm(true);
		// Focus is handed back to the activity, as when the dialog closes, before the version
		// label and row are checked.
		controller.windowFocusChanged(true);
		assertEquals(View.VISIBLE, version.getVisibility());
		assertEquals("1.0", ((TextView) version).getText().toString());
		// Four entries plus two plus slots make six children, and the plus slots sit at indexes 4
		// and 5.
		assertEquals(6, Host.row(main).getChildCount());
		assertTrue(Host.item(main, 4).getAppInfoModel() instanceof AddAppInfoModel);
		assertTrue(Host.item(main, 5).getAppInfoModel() instanceof AddAppInfoModel);
		assertFalse(hasDeleteMark(Host.item(main, 0)));
		// Config entries such as Live TV carry no delete mark, while the user's Music slot does.
		assertTrue(hasDeleteMark(Host.item(main, 3)));

		Host.item(main, 0).performClick();
		// Clicking a config entry only shows a toast saying it cannot be deleted.
		assertEquals(app.getString(R.string.app_can_not_delete), ShadowToast.getTextOfLatestToast());

		Host.item(main, 3).performClick();
		confirm(true);
		// After confirming, the removed slot becomes a plus slot in place, the row keeps six
		// children and slot 3 is deleted from preferences.
		assertTrue(Host.item(main, 3).getAppInfoModel() instanceof AddAppInfoModel);
		assertEquals(6, Host.row(main).getChildCount());
		assertNull(app.getSharedPreferences("launcher", Context.MODE_PRIVATE).getString("3", null));
	}

	@Test
	public void plusSlotAddsAChosenAppAndLeavingEditModeSavesTheRow() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Host.idle(1000);
		Host.pressKey(main.getWindow(), KeyEvent.KEYCODE_MENU);
		confirm(true);

		Host.item(main, 4).performClick();
		Intent chooserIntent = shadowOf(app).peekNextStartedActivity();
		// The plus slot passes its row index, 4, to the chooser.
		assertEquals(4, chooserIntent.getIntExtra("index", -1));
		ChooseAppActivity chooser = Host.startNext(ChooseAppActivity.class);
		Host.idle(500);
		GridView grid = chooser.findViewById(R.id.selectApps_gridview);
		// Live TV and Music already sit in the row, so only Browser is offered.
		assertEquals("[Browser]", Host.names(grid));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(chooser.isFinishing());
		// The chooser's reply intent goes through a parcel, as the system would send it, so
		// AppInfoModel's parceling and the icon lookup on arrival are both exercised.
		controller.newIntent(acrossProcesses(shadowOf(chooser).getNextStartedActivity()));
		Host.idle(500);
		CenterViewManager.ItemView added = Host.item(main, 4);
		assertEquals("Browser", added.getAppInfoModel().getAppName());
		// The icon is not parcelled, so its presence shows it was looked up again on arrival.
		assertNotNull(added.getAppInfoModel().getIcon());

		Host.pressKey(main.getWindow(), KeyEvent.KEYCODE_BACK);
		confirm(true);
		controller.windowFocusChanged(true);
		assertEquals(View.GONE, main.findViewById(R.id.version_name).getVisibility());
		assertEquals("Live TV,Apps,Video,Music,Browser", Host.rowNames(main));
		// Polls every 20 ms, up to 50 times (about one second), until slot 4 is saved, before
		// building a new activity from the preferences.
		for (int i = 0; i < 50 && app.getSharedPreferences("launcher", Context.MODE_PRIVATE).getString("4", null) == null; i++) {
			Thread.sleep(20);
		}
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Live TV,Apps,Video,Music,Browser", Host.rowNames(next));
	}

	@Test
	public void chooserFrameFollowsSelectionEmptyListSaysSoAndBackSlidesOut() {
		Intent intent = new Intent(app, ChooseAppActivity.class)
				.putParcelableArrayListExtra("apps", new java.util.ArrayList<AppInfoModel>()).putExtra("index", 3);
		ChooseAppActivity chooser = Robolectric.buildActivity(ChooseAppActivity.class, intent).setup().get();
		Host.idle(500);
		GridView grid = chooser.findViewById(R.id.selectApps_gridview);
		assertEquals("[Browser, Live TV, Music]", Host.names(grid));
		View frame = chooser.findViewById(R.id.selectFocusview);
		grid.setSelection(2);
		Host.idle(500);
		// The frame is 10 px wider than the selected cell and its slide ends 5 px up and left of
		// the cell, giving a 5 px margin on each side. The vertical end is measured from the
		// frame's parent, which is why the parent's offset is added.
		assertEquals(grid.getChildAt(2).getWidth() + 10, frame.getLayoutParams().width);
		int[] cell = new int[2];
		grid.getChildAt(2).getLocationInWindow(cell);
		int[] parent = new int[2];
		((View) frame.getParent()).getLocationInWindow(parent);
		assertEquals(cell[0] - 5, Host.slideEnd(frame)[0], 0.5);
		assertEquals(cell[1] - 5, parent[1] + Host.slideEnd(frame)[1], 0.5);

		Host.pressKey(chooser.getWindow(), KeyEvent.KEYCODE_BACK);
		assertTrue(chooser.isFinishing());

		// With Music and Browser removed and Live TV passed as already placed, nothing is left to
		// offer, so the grid's empty view shows its text.
		Host.removeApp("com.example.music");
		Host.removeApp("com.example.browser");
		ChooseAppActivity empty = Robolectric.buildActivity(ChooseAppActivity.class, intent
				.putParcelableArrayListExtra("apps", new java.util.ArrayList<AppInfoModel>(
						java.util.Collections.singletonList(com.prirofen.launcher.utils.PackageUtils.getAppInfoModelByPackageName(app, "com.prirofen.livetv")))))
				.setup().get();
		Host.idle(500);
		TextView none = (TextView) ((GridView) empty.findViewById(R.id.selectApps_gridview)).getEmptyView();
		assertEquals(app.getString(R.string.empty_textview), none.getText().toString());
		assertEquals(View.VISIBLE, none.getVisibility());
		assertTrue(none.isShown());
	}

	private static boolean hasDeleteMark(ViewGroup item) {
		for (int i = 0; i < item.getChildCount(); i++) {
			View child = item.getChildAt(i);
			// Looks for a child whose background was created from icon_delete, the mark shown on
			// removable items.
			if (child.getBackground() != null && shadowOf(child.getBackground()).getCreatedFromResId() == R.drawable.icon_delete) {
				return true;
			}
		}
		return false;
	}

	/** The system hands an intent to another activity as a parcel. */
	private static Intent acrossProcesses(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		// Unparcelling the extras needs a class loader that can find AppInfoModel.
		copy.setExtrasClassLoader(AppInfoModel.class.getClassLoader());
		parcel.recycle();
		return copy;
	}
}

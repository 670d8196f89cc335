/*
 * Robolectric tests of the views that ViewGetterFactory builds for row entries, and of
 * BottomViewManager, which keeps one bottom view per app and shows only the latest. Setup installs
 * nine apps. The first test checks the horizontal app row built for the activity entry. The second
 * registers widget providers in the shadow AppWidgetManager, then checks which widget each entry
 * binds and how the manager hides, omits and removes views.
 */
package com.prirofen.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirofen.launcher.manager.BottomViewManager;
import com.prirofen.launcher.model.AppInfoModel;
import com.prirofen.launcher.utils.PackageUtils;
import com.prirofen.launcher.widget.ViewGetter;
import com.prirofen.launcher.widget.ViewGetterFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class BottomViewTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		app = RuntimeEnvironment.getApplication();
		for (int i = 1; i <= 9; i++) {
			Host.installApp("com.example.app" + i, "App " + i, "1.0", 1);
		}
	}

	@Test
	public void activityEntryShowsARowOfInstalledAppsThatOpenOnClick() {
		AppInfoModel apps = PackageUtils.getAppInfoModel(app);
		ViewGetter getter = ViewGetterFactory.getViewGetter(apps, app);
		// The activity entry's getter returns a group whose strip holds one item per installed
		// app, nine here.
		ViewGroup row = (ViewGroup) getter.getView();
		LinearLayout items = row.findViewById(R.id.nav_app_horizontalscrollview);
		assertEquals(9, items.getChildCount());
		// Asked again, it lists the apps anew rather than after the old ones.
		assertEquals(row, getter.getView());
		assertEquals(9, items.getChildCount());
		// At the start, the right-hand arrow is visible and the left-hand one is invisible.
		assertEquals(View.VISIBLE, row.findViewById(R.id.app_show_right).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.app_show_left).getVisibility());
		ViewGroup item = (ViewGroup) items.getChildAt(0);
		String name = ((TextView) item.findViewById(R.id.app_name)).getText().toString();
		item.findViewById(R.id.app_fouce).performClick();
		// Labels read App N, so substring(4) recovers N and the expected package; for example, App
		// 7 gives com.example.app7.
		assertEquals("com.example.app" + name.substring(4),
				shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void widgetEntriesBindTheirWidgetsAndTheBottomRowShowsOneAppAtATime() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// Two providers share the livetv package, and the entry must bind ChannelWidget rather
		// than GuideWidget.
		provider(widgets, "com.prirofen.livetv", "com.prirofen.livetv.widget.GuideWidget");
		provider(widgets, "com.prirofen.livetv", "com.prirofen.livetv.widget.ChannelWidget");
		provider(widgets, "com.example.app1", "com.example.app1.Clock");
		// Config entries 0 and 2 are Live TV and Video, matching the row order Live TV, Apps,
		// Video.
		AppInfoModel liveTv = PackageUtils.getConfigAppInfoList(app).get(0);
		AppInfoModel clock = PackageUtils.getAppInfoModelByPackageName(app, "com.example.app1");
		AppInfoModel video = PackageUtils.getConfigAppInfoList(app).get(2);

		AppWidgetHostView tv = (AppWidgetHostView) ViewGetterFactory.getViewGetter(liveTv, app).getView();
		assertEquals("com.prirofen.livetv.widget.ChannelWidget", tv.getAppWidgetInfo().provider.getClassName());

		LinearLayout bottom = new LinearLayout(app);
		BottomViewManager manager = new BottomViewManager(app, bottom);
		manager.showViewByAppInfo(clock);
		manager.showViewByAppInfo(liveTv);
		// Each app shown adds its own child, and showing a second one hides the first with GONE
		// rather than removing it.
		assertEquals(2, bottom.getChildCount());
		assertEquals(View.GONE, manager.getCurrentBottomView(clock).getVisibility());
		assertEquals(View.VISIBLE, manager.getCurrentBottomView(liveTv).getVisibility());
		assertEquals("com.example.app1.Clock",
				((AppWidgetHostView) manager.getCurrentBottomView(clock)).getAppWidgetInfo().provider.getClassName());

		manager.showViewByAppInfo(video);
		assertEquals(View.GONE, manager.getCurrentBottomView(liveTv).getVisibility());
		// Video has no widget, so no view is stored for it, yet showing it still hides Live TV's
		// view.
		assertNull(manager.getCurrentBottomView(video));

		manager.removieViewByPackageName("com.example.app1");
		assertNull(manager.getCurrentBottomView(clock));
		// Removing by package drops only that app's view.
		assertTrue(manager.getCurrentBottomView(liveTv) != null);
	}

	private static void provider(AppWidgetManager widgets, String packageName, String className) {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(packageName, className);
		shadowOf(widgets).addInstalledProvider(info);
	}
}

package com.prirofen.launcher;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.prirofen.launcher.activity.MainActivity;
import com.prirofen.launcher.manager.CenterViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeRowTest {

	@Test
	public void rowHoldsConfigAppsThenSavedSlotsStillInstalled() throws Exception {
		Host.installApp("com.example.browser", "Browser", "1.0", 1);
		Host.installApp("com.example.music", "Music", "1.0", 1);
		RuntimeEnvironment.getApplication().getSharedPreferences("launcher", Context.MODE_PRIVATE).edit()
				.putString("3", "com.example.music").putString("4", "com.example.gone")
				.putString("5", "com.example.browser").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Field f = MainActivity.class.getDeclaredField("mCvm");
		f.setAccessible(true);
		CenterViewManager cvm = (CenterViewManager) f.get(main);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < cvm.mMainView.getChildCount(); i++) {
			names.append(cvm.getCurrentInfoModel(i).getAppName()).append(',');
		}
		assertEquals("Live TV,Apps,Video,Music,Browser,", names.toString());
	}
}

/*
 * Pins the splash screen's timing: nothing is started after 2.9 s of looper time, while by 3.1 s
 * MainActivity is queued and the splash screen is finishing.
 */
package com.prirofen.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prirofen.launcher.activity.IndexActivity;
import com.prirofen.launcher.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LauncherStartTest {

	@Test
	public void splashOpensHomeScreenAfterThreeSeconds() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Host.idle(2900);
		// peek leaves the queue untouched, so the later check still sees the first start.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		Host.idle(200);
		// Reading from the activity's shadow confirms that the splash activity itself made the
		// start.
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(index.isFinishing());
	}
}

/*
 * Checks the launcher's parsing and lookup helpers directly against the application, without
 * building any activity. PackageUtils turns version names into channels and version pairs,
 * ConfigAppInfoModel parses one row entry, and TuziTidGetter chooses and stores the terminal id.
 */
package com.prirofen.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.prirofen.launcher.model.ConfigAppInfoModel;
import com.prirofen.launcher.utils.PackageUtils;
import com.prirofen.launcher.utils.TuziTidGetter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the update URLs, the row's entries and the terminal id are built on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void channelsAndVersionsInUpdateUrls() {
		assertEquals("-tv", PackageUtils.getCHANNEL(app));
		assertEquals("1", PackageUtils.getVersionCode(app, PackageUtils.VERSION_CODE));
		assertEquals("1.0", PackageUtils.getVersionCode(app, PackageUtils.VERSION_NAME));
		// The channel is the suffix after the version; an unrecognised suffix, as "-generic" here,
		// yields an empty string, not the suffix.
		assertEquals("-tv", PackageUtils.getAppChannel("2.3-tv"));
		assertEquals("", PackageUtils.getAppChannel("2.3-generic"));
		Host.installApp("com.example.music", "Music", "2.3-tv", 23);
		// The pair is version code first, then version name.
		assertEquals("[23, 2.3-tv]", java.util.Arrays.toString(PackageUtils.getAppVersionCode(app, "com.example.music")));
		// An unknown package gives code 0 and an empty name instead of an exception.
		assertEquals("[0, ]", java.util.Arrays.toString(PackageUtils.getAppVersionCode(app, "com.example.gone")));
	}

	@Test
	public void configEntriesNameAnActivityOrAPackageWithIconAndDownload() {
		// An entry has four fields split by "|": name, target prefixed with activity: or package:,
		// icon file, and a download URL or none. An activity target counts as installed at once.
		ConfigAppInfoModel apps = new ConfigAppInfoModel("Apps|activity:com.example.Grid|apps.png|none", app);
		assertTrue(apps.isActivity() && apps.isInstall());
		assertEquals("com.example.Grid", apps.getPackageOrAcitivityName());
		assertTrue(apps.getIcon() != null);

		ConfigAppInfoModel video = new ConfigAppInfoModel("Video|package:com.example.video|video.png|http://host/p/video", app);
		// A package target is not installed until the package exists, and is never deletable.
		assertFalse(video.isActivity() || video.isInstall() || video.isCanDelete());
		assertEquals("http://host/p/video", video.getAppDownloadUrl());
		Host.installApp("com.example.video", "Video", "1.0", 1);
		// The install state is read when the model is built, so a new model is needed after
		// installing.
		assertTrue(new ConfigAppInfoModel("Video|package:com.example.video|video.png|http://host/p/video", app).isInstall());

		// With the download field missing, the target is not parsed at all.
		assertNull(new ConfigAppInfoModel("Video|package:com.example.video|video.png", app).getPackageOrAcitivityName());
	}

	@Test
	public void terminalIdIsTheDeviceIdOrFailAndIsKept() {
		TuziTidGetter getter = new TuziTidGetter(app);
		assertNull(getter.getSharePrenferceTid());
		// With no device id set, getTid returns "fail" and stores it.
		assertEquals("fail", getter.getTid());
		assertEquals("fail", getter.getSharePrenferceTid());
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// Once a device id exists, getTid replaces the stored "fail", and a new getter reads the
		// new value from storage.
		assertEquals("a1b2c3", getter.getTid());
		assertEquals("a1b2c3", new TuziTidGetter(app).getSharePrenferceTid());
	}
}

/*
 * Static getters that each read one device or app property for the ad requests and return it as a
 * string. Lookups that can fail, through a missing package, absent meta-data or a thrown
 * exception, fall back to an empty string rather than null. Callers can therefore concatenate
 * those results directly.
 */
package com.prirofen.tuzimsg.ad3;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * 设备信息: what the ad requests tell the server about this device and app. A value that cannot
 * be read is sent as "".
 */
public class Util_DeviceInfo {

	public static String getMac(Context context) {
		try {
			// Any exception while getting the Wi-Fi service or its connection info is caught and
			// reported as an empty string.
			WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static String getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// versionCode is sent as decimal text, so 1 becomes "1".
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	public static String getPlatform() {
		return "android";
	}

	public static String getOSVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Width*height in pixels, e.g. 1280*720.
	 */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getDeviceName() {
		return Build.DEVICE;
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null, and then an empty string is sent.
		return id == null ? "" : id;
	}

	public static String getDeviceModel(Context context) {
		return Build.MODEL;
	}

	/**
	 * Seconds since 1970.
	 */
	public static String getTime() {
		// Integer division drops the milliseconds, so 1500 ms gives "1".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * The active network's type name (WIFI, ETHERNET, MOBILE), or "" with no network.
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	/**
	 * The CHANNEL meta-data of the manifest.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Missing meta-data, a missing CHANNEL key and a non-string CHANNEL value all give
			// null here, which the next line turns into an empty string.
			String channel = info.metaData == null ? null : info.metaData.getString("CHANNEL");
			return channel == null ? "" : channel;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Shared by the two version getters; a NameNotFoundException becomes null, so each of them
	 * returns an empty string.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}

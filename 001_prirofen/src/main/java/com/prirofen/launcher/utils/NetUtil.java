/*
 * Answers connectivity questions from ConnectivityManager and WifiManager. isNetworkConnected only
 * checks that an active network exists and is available. isWifi additionally requires the active
 * network to be Wi-Fi, the Wi-Fi connection to report an SSID, and a system property read by
 * reflection to equal "ok"; the property differs on API 10.
 */
package com.prirofen.launcher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Method;

public class NetUtil {

	/**
	 * Returns false when there is no active network at all.
	 */
	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager conManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * True only when an active network exists and its type is TYPE_WIFI; a null context gives
	 * false.
	 */
	private static boolean ifWifi(final Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				if (mNetworkInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * The flag starts true and is cleared by each failed check. If the active network is Wi-Fi but
	 * the Wi-Fi NetworkInfo is not in the CONNECTED state, none of the inner checks run and the
	 * result stays true.
	 */
	public static boolean isWifi(final Context context) {
		boolean flag = true;
		// Both properties are read on every call, before it is known which one will be used.
		String s_wlan = get("wlan.driver.status");
		String s_wlan10 = get("dhcp.wlan0.result");
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (ifWifi(context)) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wm.getConnectionInfo();
			if (net.getState() == NetworkInfo.State.CONNECTED) {
				if (wifiInfo != null) {
					if (wifiInfo.getSSID() != null) {
						// API 10 reports the DHCP result instead of the driver status
						if (currentapiVersion != Build.VERSION_CODES.GINGERBREAD_MR1) {
							// A property that could not be read is null and counts as not "ok".
							if (!"ok".equals(s_wlan)) {
								flag = false;
							}
						} else if (!"ok".equals(s_wlan10)) {
							flag = false;
						}
					} else {
						flag = false;
					}
				} else {
					flag = false;
				}
			}
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Calls the hidden android.os.SystemProperties.get(String) by reflection; any failure in
	 * lookup or invocation is printed and yields null.
	 */
	private static String get(String key) {
		String ret = null;
		try {
			Class<?> SystemProperties = Class
					.forName("android.os.SystemProperties");
			Method method = SystemProperties.getMethod("get",
					new Class[] { String.class });
			ret = (String) method.invoke(null,
					new Object[] { key });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}

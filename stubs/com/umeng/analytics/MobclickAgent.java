/*
 * Stand-in for the analytics service's client library, which no registry here serves with these
 * calls. An analytics service is not rebuilt: these calls record and send nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Fetches nothing here; Umeng's client pulls the app's online parameters from its service.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

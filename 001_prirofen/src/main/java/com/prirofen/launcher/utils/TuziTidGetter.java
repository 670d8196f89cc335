/*
 * Keeps a terminal id in private preferences named tid. getTid reads ANDROID_ID on every call and
 * overwrites the stored value, while getSharePrenferceTid only returns what an earlier getTid
 * stored.
 */
package com.prirofen.launcher.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * 获取终端号(tid): the device's id, kept in shared preferences once worked out.
 */
public class TuziTidGetter {

	private static final String PREFERENCES_NAME = "tid";
	private static final String KEY_TID = "tid";
	private static final String FAIL = "fail";

	private SharedPreferences mPreferences;
	private Context mContext;

	public TuziTidGetter(Context context) {
		this.mContext = context;
		this.mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The stored tid, or null when none was stored.
	 */
	public String getSharePrenferceTid() {
		return mPreferences.getString(KEY_TID, null);
	}

	/**
	 * Reads the device's id and stores it; "fail" is stored and returned when there is none.
	 */
	public String getTid() {
		String tid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A blank or missing id is stored as the marker fail, so callers get a non-null value but
		// must check for it.
		if (tid == null || tid.trim().length() == 0) {
			tid = FAIL;
		}
		mPreferences.edit().putString(KEY_TID, tid).commit();
		return tid;
	}
}

/*
 * Wraps android.util.Log so that every message goes out under one fixed tag and can be silenced
 * through the shared islog flag. The two-argument forms do not use their tag as the Android tag.
 * Instead they prepend it to the message as tag---msg.
 */
package com.prirofen.tuzimsg.util;

public class Log {
	public static final String TAG = "TuziMessageLog";
	public static boolean islog = true;	
	/**
	 * Although this is an instance method, it sets the static flag, so it switches logging on or
	 * off for every caller.
	 */
	public void setLog(boolean islog){
		Log.islog=islog;
	}

	public static void v(String msg) {
		if (islog) {
			android.util.Log.v(TAG, msg);
		}
	}

	public static void d(String msg) {
		if (islog) {
			android.util.Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (islog) {
			android.util.Log.i(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (islog) {
			android.util.Log.w(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (islog) {
			android.util.Log.e(TAG, msg);
		}
	}
	
	public static void v(String tag, String msg) {
		msg=tag+"---"+msg;
		if (islog) {
			android.util.Log.v(TAG, msg);
		}
	}

	public static void d(String tag, String msg) {
		msg=tag+"---"+msg;
		if (islog) {
			android.util.Log.d(TAG, msg);
		}
	}

	public static void i(String tag, String msg) {
		msg=tag+"---"+msg;
		if (islog) {
			android.util.Log.i(TAG, msg);
		}
	}

	public static void w(String tag, String msg) {
		msg=tag+"---"+msg;
		if (islog) {
			android.util.Log.w(TAG, msg);
		}
	}

	public static void e(String tag, String msg) {
		msg=tag+"---"+msg;
		if (islog) {
			android.util.Log.e(TAG, msg);
		}
	}

}

/*
 * Logging calls in verbose, error, info and debug forms, each with or without a tag. Every body is
 * empty, so all calls do nothing and messages are discarded.
 */
package com.prirofen.launcher.utils;

public class LogUtils {
	private static final boolean DEBUG = false;
	private static final String LOGTAG = "tuziLauncher2";

	public static void v(String msg) {
	}

	public static void v(String TAG, String msg) {
	}

	public static void e(String msg) {
	}

	public static void e(String TAG, String msg) {
	}

	public static void i(String msg) {
	}

	public static void i(String TAG, String msg) {
	}

	public static void d(String msg) {
	}

	public static void d(String TAG, String msg) {
	}

}

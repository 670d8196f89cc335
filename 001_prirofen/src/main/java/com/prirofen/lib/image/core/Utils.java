/*
 * Tells whether the running Android release is at least a given API level. Each method compares
 * Build.VERSION.SDK_INT with one version code using >=, so on a newer release every check for an
 * older one is also true. False is returned if the comparison throws.
 */
package com.prirofen.lib.image.core;

import android.os.Build;

public class Utils {
	
	/**
	 * Private constructor, so the class is used only through its static methods.
	 */
	private Utils() {
	}

	public static boolean hasFroyo() {
		boolean isEnable = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				isEnable = true;
			}
		} catch (Exception e2) {
		}
		return isEnable;
	}

	public static boolean hasGingerbread() {
		boolean isEnable = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				isEnable = true;
			}
		} catch (Exception e2) {
		}
		return isEnable;

	}

	public static boolean hasHoneycomb() {
		boolean isEnable = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				isEnable = true;
			}
		} catch (Exception e2) {
		}
		return isEnable;
	}

	public static boolean hasHoneycombMR1() {
		boolean isEnable = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				isEnable = true;
			}
		} catch (Exception e2) {
		}
		return isEnable;
 
	}

	public static boolean hasJellyBean() {
		boolean isEnable = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				isEnable = true;
			} 
		} catch (Exception e2) {
		}
		return isEnable;
	}
}

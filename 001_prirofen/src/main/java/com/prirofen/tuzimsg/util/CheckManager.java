/*
 * Holds a network check that is switched off and always reports false.
 */
package com.prirofen.tuzimsg.util;

import android.content.Context;

public class CheckManager {
	/**
	 * 网络检查未启用，始终返回 false
	 */
	public static boolean checkNetWork(Context context) {
		return false;
	}
}

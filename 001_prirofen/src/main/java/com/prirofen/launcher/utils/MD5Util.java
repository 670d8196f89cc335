/*
 * Delegates to MyMD5 so launcher code can hash a file through one static call.
 */
package com.prirofen.launcher.utils;

import com.prirofen.tuzimsg.ad3.MyMD5;

import java.io.File;

public class MD5Util {

	/**
	 * Lower-case hex MD5 of the file, or null when it cannot be read.
	 */
	public static String getFileMD5String(File file) {
		return new MyMD5().getMD5ofFile(file);
	}
}

/*
 * Streams a file through MessageDigest in 8 KB chunks and renders the 16-byte digest as 32 hex
 * characters. Any exception, including a missing file, yields null.
 */
package com.prirofen.tuzimsg.ad3;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MyMD5 {

	/**
	 * Lower-case hex MD5 of the file's bytes, or null when it cannot be read.
	 */
	public String getMD5ofFile(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking with 0xff turns a negative byte such as -1 into 255, printed as ff,
				// instead of a sign-extended value.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}

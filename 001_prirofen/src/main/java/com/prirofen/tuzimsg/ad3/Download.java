/*
 * Fetches an ad's zip over the network into a cache file and checks its MD5 against the ad's
 * expected value. It then extracts the zip's first file entry as the ad image, records that
 * image's MD5 on the ad and writes the ad back through DBHelper. Any failure is logged and leaves
 * the database untouched.
 */
package com.prirofen.tuzimsg.ad3;

import android.content.Context;

import com.prirofen.tuzimsg.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载广告内容: the zip at ad_contant_url goes to ad_contant_path, its image to ad_img_name.
 */
public class Download {

	public void getAdContant(Context context, Ad3 ad) {
		File zip = new File(ad.getAd_contant_path());
		try {
			InputStream input = new URL(ad.getAd_contant_url()).openStream();
			try {
				new Cache().cacheFile(context, zip.getParent(), zip.getName(), input);
			} finally {
				input.close();
			}
			// On a mismatch the zip is deleted and the database is not updated, so the ad keeps
			// its old state; a null hash from an unreadable file also fails this check.
			if (!ad.getMd5().equals(new MyMD5().getMD5ofFile(zip))) {
				Log.e("Download md5 error adid:" + ad.getAd_id());
				zip.delete();
				return;
			}
			File image = new File(ad.getAd_img_name());
			unzipImage(context, zip, image);
			ad.setImg_md5(new MyMD5().getMD5ofFile(image));
			DBHelper.getInstance(context).updateOneDate(ad);
		} catch (Exception e) {
			Log.e("Download Error:" + e.toString());
		}
	}

	/**
	 * Writes the zip's first file entry to image; the entry's stream ends with the entry.
	 */
	private void unzipImage(Context context, File zip, File image) throws Exception {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null && entry.isDirectory()) {
			}
			if (entry == null) {
				throw new Exception("no image in " + zip);
			}
			if (!new Cache().cacheFile(context, image.getParent(), image.getName(), in)) {
				throw new Exception("cannot write " + image);
			}
		} finally {
			in.close();
		}
	}
}

/*
 * Caches bitmaps as JPEG files named from the last segment of their URL, in the SD directory while
 * external storage is mounted and in the system directory otherwise. The constructor trims that
 * directory at once, getImage decodes a cached file and touches its modification time, and
 * saveBmpToSd writes entries. Trimming deletes the oldest files by modification time, so reading
 * an image pushes it back in the eviction order.
 */
package com.prirofen.lib.media.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 该工具类的作用就是将图片缓存到文件 1 保存数据到缓存中 2 从缓存中取数据
 * 
 */
public class ImageFileCache {

	/**
	 * Size limit in MB for all .cach files together; removeCache also returns false when free
	 * space is at or below this many MB.
	 */
	private static final int CACHE_SIZE = 10;
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;
	private static final String WHOLESALE_CONV = ".cach";
	/**
	 * Three days in milliseconds, 259,200,000, the age past which removeExpiredCache deletes a
	 * file.
	 */
	private static final long mTimeDiff = 3 * 24 * 60 * 60 * 1000;
	String cache_Dir_Of_SD = null;
	String cache_Dir_Of_System = null;
	private int MB = 1024 * 1024;

	public ImageFileCache(String dir_Of_SD, String dir_Of_System) {
		cache_Dir_Of_SD = dir_Of_SD;
		cache_Dir_Of_System = dir_Of_System;

		// 清理文件缓存
		removeCache(getDirectory());
	}
  
	public Bitmap getImage(final String url) {
		// Only the URL's last segment names the file, so URLs that end alike share one entry.
		final String path = getDirectory() + "/" + convertUrlToFileName(url);
		File file = new File(path);
		if (file.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(path);
			// An undecodable file is deleted so the next lookup misses instead of failing again.
			if (bmp == null) {
				file.delete();
			} else {
				updateFileTime(path);
				return bmp;
			}
		}
		return null;

	}

	/**
	 * 将图片存储在缓存文件夹里
	 */
	public void saveBmpToSd(Bitmap bm, String url) {
		if (bm == null) {
			return;
		}
		String dir_path = getDirectory();
		// Saving to SD is skipped when less than 10 MB is free; saving to the system directory is
		// never skipped for space.
		if (dir_path.equals(cache_Dir_Of_SD)
				&& FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnDir()) {
			return;
		}
		File dirFile = new File(dir_path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		String filename = convertUrlToFileName(url);
		File file = new File(dirFile, filename);
		Log.v("", "file path is " + file.getAbsolutePath());
		try {
			file.createNewFile();
			// 将Bitmap转换为文件保存在缓存目录中
			OutputStream outStream = new FileOutputStream(file);
			// Written as JPEG at quality 100 whatever the source format.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			Log.w("ImageFileCache", "FileNotFoundException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.w("ImageFileCache", "IOException");
			e.printStackTrace();
		}
	}

	/**
	 * 移除缓存文件
	 */
	private boolean removeCache(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return true;
		}
		int dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().contains(WHOLESALE_CONV)) {
				dirSize += files[i].length();
			}
		}
		if (dirSize > MB * CACHE_SIZE
				|| FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnDir()) {
			// 删除前40%的文件
			int removeFactor = Math.min((int) (0.4 * files.length + 1), files.length);
			// 先经过lastModify 排序
			Arrays.sort(files, new FileLastModifSort());
			Log.i("ImageFileCache", "清理缓存文件");
			// removeFactor counts every file in the directory, not only .cach ones: with 10 files
			// it is min(5, 10) = 5, and of those 5 oldest only the .cach files are deleted.
			for (int i = 0; i < removeFactor; i++) {
				if (files[i].getName().contains(WHOLESALE_CONV)) {
					files[i].delete();
				}
			}
		}
		if (freeSpaceOnDir() <= CACHE_SIZE) {
			return false;
		}

		return true;
	}

	/**
	 * 删除过期文件
	 */
	public void removeExpiredCache(String dirPath, String filename) {
		File file = new File(dirPath, filename);
		// lastModified is 0 for a missing file, so such a file counts as expired and delete simply
		// fails.
		if (System.currentTimeMillis() - file.lastModified() > mTimeDiff) {
			Log.i("ImageFileCache", "Clear some expiredcache files ");
			file.delete();
		}

	}

	/**
	 * 修改文件的最后保存时间
	 */
	public void updateFileTime(String path) {
		File file = new File(path);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	/**
	 * 计算存储目录下的剩余空间(MB)
	 */
	private int freeSpaceOnDir() {
		StatFs stat = new StatFs(getRootDiretory());
		// Example: 5,000 free blocks of 4,096 bytes give 20,480,000 / 1,048,576 = 19.53, truncated
		// to 19.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	private String getRootDiretory() {
		String dir_path = getDirectory();
		if (dir_path.equals(cache_Dir_Of_SD)) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return "/data/data";
	}

	/**
	 * 根据文件的最后修改时间进行排序
	 */
	private class FileLastModifSort implements Comparator<File> {
		/**
		 * Orders by ascending modification time, so the oldest file sorts first.
		 */
		@Override
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	/**
	 * 将url转成文件名
	 */
	private String convertUrlToFileName(String url) {
		String[] strs = url.split("/");
		// Example: a URL ending in img/photo.png gives photo.png.cach; split drops the empty piece
		// after a trailing slash, so the segment before it is used.
		return strs[strs.length - 1] + WHOLESALE_CONV;
	}

	/**
	 * 获得缓存目录
	 */
	private String getDirectory() {
		String dir = getSDPath();
		String cache_dir = null;
		// Re-checked on every call, so a mount change switches all methods to the other directory.
		if (dir != null) {
			cache_dir = cache_Dir_Of_SD;
		} else {
			cache_dir = cache_Dir_Of_System;
		}
		return cache_dir;
	}

	/**
	 * 取SD卡路径
	 */
	public String getSDPath() {
		// 判断sd卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			// 获取根目录
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}
}

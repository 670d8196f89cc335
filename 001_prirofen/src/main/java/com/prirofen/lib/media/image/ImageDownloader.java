/*
 * Loads images from URLs into ImageView objects on worker threads, keeping the downloaded bytes as
 * files in a cache directory and decoding the bitmaps from there. The public entry points record
 * the requested URL as the view's tag and in a shared static map. They then hand a runnable to a
 * thread group keyed by the view's toString. The runnable downloads or reads the cache file and
 * posts a SetBitmapTask to the handler, which shows the bitmap only if the URL still matches both
 * the map entry and the tag, so a view reused for another URL ignores stale results. Before each
 * download, a cache directory holding 500 or more files is emptied.
 */
package com.prirofen.lib.media.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.prirofen.lib.config.PunicaConfig;
import com.prirofen.lib.io.SteamUtil;
import com.prirofen.lib.media.audio.AudioMoudleUtil;
import com.prirofen.lib.thread.MyTrheadGroup;
import com.prirofen.lib.thread.ThreadManager;
import com.prirofen.lib.utils.CommonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton; the only constructor is private, so getInstance is the way to obtain it.
 */
public class ImageDownloader {
	private static final String TAG = ImageDownloader.class.getSimpleName();
	private Context context;
	/**
	 * Read only when the fixed pool is first created in setImageFromNet, so setThreads after that
	 * point does not resize the pool.
	 */
	int mThreads = 3;
	ExecutorService mEService;
	private static ImageDownloader instance;
	/**
	 * Shared by every request and overwritten on each call to the four-argument
	 * setImageAsynAndCache4Adapter, so a download uses whichever path was set most recently.
	 */
	String mCachePath;

	/**
	 * Maps each view to the last URL requested for it; Hashtable synchronizes individual get, put
	 * and remove calls made from worker threads and the handler thread.
	 */
	private static Hashtable<ImageView, String> mImageViewMap = null;

	private ImageDownloader() {
	}

	/**
	 * The context argument is not stored; the map is created together with the first instance.
	 */
	public static synchronized ImageDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDownloader();
			mImageViewMap = new Hashtable<ImageView, String>();
		}
		return instance;
	}

	public void setCachePath(String dirPath) {
		this.mCachePath = dirPath;
	}

	/**
	 * Message.obtain with a Runnable sets it as the message callback, so the handler runs
	 * SetBitmapTask instead of calling handleMessage.
	 */
	private void setImageFromNet(final ImageView iv, final String url) {
		if (mEService == null) {
			mEService = Executors.newFixedThreadPool(mThreads);
		}

		mEService.execute(new Runnable() {

					@Override
					public void run() {
						try {
							Bitmap bitmap = downloadImageAndCached2RAM(url);
							Message msg = Message.obtain(handler,
									new SetBitmapTask(iv, bitmap));
							handler.sendMessage(msg);
							if (bitmap != null && bitmap.isRecycled()) {
								bitmap.recycle();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	public void setThreads(int threads) {
		this.mThreads = threads;
	}

	/**
	 * Created with the instance; the no-argument Handler constructor binds it to the looper of the
	 * constructing thread, where every SetBitmapTask then runs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * 从网上下载图片并显示到 ImageView对象里，并缓存
	 */
	public void downloadImageAsyn4ImageViewAndCache(ImageView iv, String url) {
		// Delegates with no explicit cache path, so the default directory is chosen below.
		setImageAsynAndCache4Adapter(iv, iv.toString(), url);
	}

	public void downloadImageAsyn4ImageViewAndCache(ImageView iv, String url,
			String mCachePath) {
		setImageAsynAndCache4Adapter(iv, iv.toString(), url, mCachePath);
	}

	/**
	 * 
	 * 功能 ： 异步下载，下载成功后，写入缓存并显示。
	 */
	private void setImageAsynAndCache4Adapter(final ImageView iv,
			final String name, final String url) {
		this.setImageAsynAndCache4Adapter(iv, iv.toString(), url, null);
	}

	private void setImageAsynAndCache4Adapter(final ImageView iv,
			final String name, final String url, final String mCachePath) {
		// Null or empty URL and null view are ignored silently, with no tag or map change.
		if (url == null || iv == null || "".equals(url)) {
			return;
		}
		// The tag is the second check SetBitmapTask makes before setting the bitmap.
		iv.setTag(url);

		// A mounted external storage selects PunicaConfig.CACHE_PATH as the default, otherwise a
		// fixed app files directory; apart from that, the two branches do the same work.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (mCachePath == null) {
				setCachePath(PunicaConfig.CACHE_PATH);
			} else {
				setCachePath(mCachePath);
			}
			mImageViewMap.put(iv, url);
			Runnable r = new Runnable() {
				
				@Override
				public void run() {
					ImageDownLoadResult result = downloadAndWrite2CacheFile4Adapter(url);
					handler.post(new SetBitmapTask(iv, result));
				}
			};
			
			// Requests for the same view share one thread group because the key is the view's
			// toString.
			MyTrheadGroup mtg = ThreadManager.getInstance().getThreadGroup(iv.toString());
			mtg.execute(r, false);
		}else{
			if (mCachePath == null) {
				setCachePath("/data/data/com.prirofen.tuzi.tv/files");
			} else {
				setCachePath(mCachePath);
			}
			mImageViewMap.put(iv, url);
			Runnable r = new Runnable() {
				@Override
				public void run() {
					ImageDownLoadResult result = downloadAndWrite2CacheFile4Adapter(url);
					handler.post(new SetBitmapTask(iv, result));
				}
			};
			MyTrheadGroup mtg = ThreadManager.getInstance().getThreadGroup(iv.toString());
			mtg.execute(r, false);
		}
	}

	protected Bitmap downloadImage(String url) throws Exception {
		return BitmapFactory.decodeStream(SteamUtil.getInputStream(url));
	}

	protected Bitmap downloadImageAndCached2RAM(String url) throws Exception {
		Bitmap bitmap = downloadImage(url);
		return bitmap;
	}

	/**
	 * Applies a download result to its view on the handler thread.
	 */
	private final class SetBitmapTask implements Runnable {
		ImageView iv;
		Bitmap bitmap;
		String dwonloadedUrl;
		ImageDownLoadResult downLoadResult;

		public SetBitmapTask(ImageView iv, Bitmap bitmap) {
			super();
			this.iv = iv;
			this.bitmap = bitmap;
		}

		public SetBitmapTask(ImageView iv, ImageDownLoadResult downLoadResult) {
			super();
			this.iv = iv;
			this.downLoadResult = downLoadResult;

		}

		@Override
		public void run() {
			// Example: a view asks for URL A, then B; when A's result arrives the map holds B, so
			// bitmap stays null and nothing is shown; when B arrives it matches, is shown, and the
			// entry is removed.
			if (downLoadResult != null) {
				dwonloadedUrl = downLoadResult.getUrl();
				String nowUrl = mImageViewMap.get(iv);
				if (dwonloadedUrl.equals(nowUrl)) {
					this.bitmap = downLoadResult.getBitmap();
					mImageViewMap.remove(iv);
				}
			}
			if (bitmap != null) {
				String url = (String) iv.getTag();
				// The tag check guards against the view having been given a new URL after the map
				// comparison.
				if (url.equals(dwonloadedUrl)) {
					iv.setImageBitmap(bitmap);
				}
				if (bitmap != null && bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	/**
	 * 从网上下载图片返回图像结果为Bitmap ，并写入缓存文件后再读出至内存
	 */
	private ImageDownLoadResult downloadAndWrite2CacheFile4Adapter(
			String urlString) {
		// Pairs the bitmap, possibly null, with its URL so SetBitmapTask can check it against the
		// latest request.
		Bitmap bitmap = downloadAndWrite2CacheFile(urlString);
		ImageDownLoadResult result = new ImageDownLoadResult(bitmap, urlString);
		if (bitmap != null && bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return result;
	}

	/***
	 * 从网上下载图片，写入缓存并返回图片Bitmap对象
	 */
	private Bitmap downloadAndWrite2Data(String urlString) {
		Bitmap bitmap = null;
		InputStream is = null;
		if (mCachePath != null) { // 检查缓存路径不为空
			File cacheFile = AudioMoudleUtil.getCacheImageFile(urlString,
					mCachePath);// 获取缓存文件
			if (!cacheFile.exists()) { // 缓存文件不存在
				FileOutputStream fo = null;
				try {
					is = SteamUtil.getInputStream(urlString);
					byte[] datas = SteamUtil.readInputStream(is);
					if (datas == null) {
						return bitmap;
					}
					cacheFile.createNewFile();
					String fileName = CommonUtil.getStringWithMD5(urlString);
					fo = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);
					fo.write(datas);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return bitmap;
				} catch (Exception e) {
					e.printStackTrace();
					return bitmap;
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fo != null) {
						try {
							fo.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				try {
					bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
				} catch (OutOfMemoryError e) {
				}
			} else {
				try {
					bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
				} catch (OutOfMemoryError e) {
				}
				if (bitmap == null) {
					if (cacheFile.exists()) {
						cacheFile.delete();
					}
				}
			}
		}
		return bitmap;
	}

	/***
	 * 从网上下载图片，写入缓存并返回图片Bitmap对象
	 */
	private Bitmap downloadAndWrite2CacheFile(String urlString) {
		Bitmap bitmap = null;
		InputStream is = null;
		FileOutputStream fo = null;
		if (mCachePath != null) { // 检查缓存路径不为空
			// Example: with 500 regular files in the directory, everything in it, subdirectories
			// included, is deleted before this download, so the cache restarts from empty.
			if(this.getDirFilesCount(mCachePath)>=500){
				this.delAllFile(mCachePath);
			}
			
			
			File cacheFile = AudioMoudleUtil.getCacheImageFile(urlString,
					mCachePath);// 获取缓存文件
			// Cache miss: a null byte array or any exception returns null; the finally block
			// closes both streams on every path.
			if (!cacheFile.exists()) { // 缓存文件不存在
				try {
					is = SteamUtil.getInputStream(urlString);
					byte[] datas = SteamUtil.readInputStream(is);
					if (datas == null) {
						return bitmap;
					}
					Log.v("image", "创建图片路径为 ： " + cacheFile.getAbsolutePath());
					cacheFile.createNewFile();
					fo = new FileOutputStream(cacheFile);
					fo.write(datas);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return bitmap;
				} catch (Exception e) {
					e.printStackTrace();
					return bitmap;
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fo != null) {
						try {
							fo.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				try {
					// Decodes from the written file; an OutOfMemoryError is swallowed and leaves
					// the result null.
					bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
				} catch (OutOfMemoryError e) {
				}
			} else {
				try {
					bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
				} catch (OutOfMemoryError e) {
				}
				// Cache hit that cannot be decoded: the file is deleted, so the next request
				// downloads it again.
				if (bitmap == null) {
					if (cacheFile.exists()) {
						cacheFile.delete();
					}
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Counts only regular files; a null listing, for a missing path or a non-directory, gives 0.
	 */
	private int getDirFilesCount(String path){
		int fileCount = 0, dirCount = 0;
		File d = new File(path);
		File[] list = d.listFiles(); // 遍历该目录下的文件和文件夹
		if(list == null){
			return 0;
		}
		for (int i = 0; i < list.length; i++) {
		  if(list[i].isFile())
		    fileCount++;
		  else
		    dirCount++;
		}
		return fileCount;
	}
	
	/**
	 * Deletes the files directly under path and recurses into each subdirectory before removing
	 * it; returns true only when at least one subdirectory was found.
	 */
	public boolean delAllFile(String path) {  
        boolean flag = false;  
        File file = new File(path);  
        if (file.exists() == false) {  
            return flag;  
        }  
        if (!file.isDirectory()) {  
            return flag;  
        }  
        String[] tempList = file.list();  
        File temp = null;  
        if (tempList == null) {
        	return flag;
        }
        for (int i = 0; i < tempList.length; i++) {  
            if (path.endsWith(File.separator)) {  
                temp = new File(path + tempList[i]);  
            } else {  
                temp = new File(path + File.separator + tempList[i]);  
            }  
            if (temp.isFile()) {  
                temp.delete();  
            }  
            if (temp.isDirectory()) {  
                delAllFile(path + "/" + tempList[i]);
                delFolder(path + "/" + tempList[i]);
                flag = true;  
            }  
        }  
        return flag;  
    }  
    /**
     * Empties the folder first, because File.delete fails on a non-empty directory.
     */
    public void delFolder(String folderPath) {  
        try {  
            delAllFile(folderPath); // 删除完里面所有内容  
              
            String filePath = folderPath;  
            filePath = filePath.toString();  
  
            java.io.File myFilePath = new java.io.File(filePath);  
            myFilePath.delete(); // 删除空文件夹  
        } catch (Exception e) {  
            e.printStackTrace();   
        }  
    }

	/**
	 * Immutable pairing of a decoded bitmap and the URL it came from.
	 */
	private final class ImageDownLoadResult {
		Bitmap bitmap;
		String url;

		public ImageDownLoadResult(Bitmap bitmap, String url) {
			super();
			this.bitmap = bitmap;
			this.url = url;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public String getUrl() {
			return url;
		}
	}
}

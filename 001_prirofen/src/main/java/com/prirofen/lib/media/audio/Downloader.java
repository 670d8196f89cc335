/*
 * Copies a URL's body into a file in blocking reads on the calling thread, keeping a running byte
 * count and reporting error, prepared and completed states to an optional listener. Prepared fires
 * once per buffering window, when the count passes iNoticeReBufferNum + 65535, and
 * setNoticeReBufferPos opens a new window from the current count. Another thread stops the loop
 * through setCancl, whose volatile flag is checked before each read. retry counts nested attempts,
 * and any file left incomplete is deleted at the end.
 */
package com.prirofen.lib.media.audio;

import android.content.Context;

import com.prirofen.lib.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Downloader {
	public static final String TAG = Downloader.class.getSimpleName();
	// 控制读取多少，触发prepared 事件
	long iNoticeReBufferNum = 65535;
	// 待下载路径
	File saveFile;
	Context context;
	/**
	 * These two streams are shared with closeStream, which releases them on every path that ends a
	 * download.
	 */
	InputStream in;
	FileOutputStream out;
	// 是否已经下载完成
	boolean isDone = false;
	// 下载被取消
	volatile boolean isCancl = false;
	// 每次读取数据
	int iBufSize = 512;
	// 网络响应超时时间
	int TIMEOUT = 50000;
	// 当前下载状态信息
	String info = "当前无任何下载";
	// 当前状态
	int iStatus = 0;
	/**
	 * The count starts from zero at reset. It drives the prepared threshold and the final size
	 * log.
	 */
	long iToalReadNum = 0;
	IDownloaderStateListener onDownloaderStateListener;
	/**
	 * This is true only while the read loop runs, and is set false on completion or an error.
	 */
	boolean isDownloading = false;
	/**
	 * While this is true, each read compares the count with the threshold; it is cleared once
	 * prepared fires.
	 */
	boolean isNeedPrepare = true;

	public Downloader(Context context) {
		this.context = context;
	}
	
	/**
	 * retry is set back to 0 when download gives up, when the URL is malformed, when the file
	 * cannot be opened, and at normal exit, so only the nested empty-body call sees a raised
	 * count.
	 */
	int retry=0;
	/**
	 * 从网络下载
	 * 
	 * @param urlPath
	 *            网络下载地址
	 * @param saveFile
	 *            保存文件名
	 * @throws Exception
	 */
	public void download(String urlPath, File saveFile) throws Exception {
		Log.v(TAG, " 下载地址是： " + urlPath + " 保存地址为 ："	+ saveFile);
		Log.i(TAG," retry is "+retry);
		// The first call raises retry to 1 and the nested call to 2, so a third call reaches 3,
		// reports STATUS_ERROR and returns without connecting.
		retry++;
		if(retry>2)
		{
			iStatus=STATUS_ERROR;
			info = "下载错误 ";
			if (onDownloaderStateListener != null) {
				onDownloaderStateListener.onStatusChannged(iStatus, this);
			}
			Log.e(TAG,"重试三次，下载失败！");
			retry=0;
			return;
		}
		this.saveFile = saveFile;
		// reset clears isCancl, so a cancel made before this point is lost. It also sets the
		// threshold base to 0, so the first prepared needs more than 65535 bytes.
		reset();
		// This first notice carries status 0, the value reset sets.
		if (onDownloaderStateListener != null) {
			onDownloaderStateListener.onStatusChannged(iStatus,this); 
		}
		URL url = null;
		try {
			url = new URL(urlPath);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			iStatus = STATUS_ERROR;
			info = "下载错误 错误是 " + e.toString();
			loginfo();
			// 分发消息
			if (onDownloaderStateListener != null) {
				onDownloaderStateListener.onStatusChannged(iStatus, this);
			}
			isDownloading = false;
			retry = 0;
			return;
		}
		try {
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(TIMEOUT);
			conn.connect();
			in = conn.getInputStream();
			Log.v(TAG,"in available is "+in.available());
			// A retry happens only when the server announces an empty body; available() may be 0
			// before the first bytes arrive. The recursive call reuses the same arguments, and this
			// call closes its own stream and returns once it finishes.
			if(conn.getContentLength()==0)
			{
				Log.w(TAG,"content length == 0 重试！");
				in.close();
				download(urlPath, saveFile);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			iStatus = STATUS_ERROR;
			info = "下载错误 错误是 " + e.toString();
			loginfo();
			// 分发消息
			if (onDownloaderStateListener != null) {
				onDownloaderStateListener.onStatusChannged(iStatus, this);
			}
			isDownloading = false;
		}
	 
		byte[] buffer = new byte[iBufSize];
		int read = 0;
		// Deleting first means new bytes never follow stale data from an earlier file.
		if (saveFile.exists()) {
			saveFile.delete();
		}
		// 确保文件存在
		try {
			saveFile.createNewFile();
			out = new FileOutputStream(saveFile);
		} catch (IOException e) {
			// The network stream is released and the retry count cleared before the error goes on.
			closeStream();
			retry = 0;
			throw e;
		}
		Log.i(TAG,"开始下载 isDone is "+isDone+" isCancl is "+isCancl);
		while (!isDone && !isCancl && in!=null) {
			isDownloading = true;
			try {
				read = in.read(buffer);
				if (read != -1) {
					out.write(buffer, 0, read);
					iToalReadNum += read;
					// 最小缓冲字节数
					if (iToalReadNum > iNoticeReBufferNum + 65535
							&& isNeedPrepare) {
						isNeedPrepare = false;
						info = "缓冲完毕";
						iStatus = STATUS_PREPARED;
						loginfo();
						// 分发消息
						if (onDownloaderStateListener != null) {
							onDownloaderStateListener.onStatusChannged(iStatus,
									this);
						}
					} else if (iToalReadNum < iNoticeReBufferNum + 65535
							&& isNeedPrepare) {
						iStatus = STATUS_PREPARING;
						info = "正在缓冲 ";
						loginfo();
					}
				} else {
					// A read of -1 is the only way isDone becomes true.
					Log.i(TAG," read == -1  inputStream is "+in);
					iStatus = STATUS_COMPLETED;
					info = "下载完毕 ";
					loginfo();
					// 分发消息
					if (onDownloaderStateListener != null) {
						onDownloaderStateListener.onStatusChannged(iStatus,this);
					}
					isDownloading = false;
					isDone = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
				iStatus = STATUS_ERROR;
				info = "下载错误 错误是 " + e.toString();
				loginfo();
				// 分发消息
				if (onDownloaderStateListener != null) {
					onDownloaderStateListener.onStatusChannged(iStatus, this);
				}
				isDownloading = false;
				break;
			}
		}
		// Only a download that reached end of stream keeps its file; after a cancel or a read
		// error the partial file is removed.
		if (saveFile.exists()) {
			if (!isDone) {
				Log.w(TAG, "文件没有下载完成，删除!");
				saveFile.delete();
			}
		}
		if (isCancl) {
			info = "下载被取消";
			loginfo();
		} else {
			// Integer division by 1000000, so 3,500,000 bytes logs as 3.
			Log.i(TAG, "最终文件大小为 ：" + iToalReadNum / 1000000 + "M");
		
		}
		closeStream();
		retry=0;
	}

	public long getNoticeReBufferNum() {
		return iNoticeReBufferNum;
	}

	/**
	 * This makes the current count the new base and re-arms prepared, which then fires after more
	 * than 65535 further bytes.
	 */
	public void setNoticeReBufferPos() {
		isNeedPrepare = true;
		iNoticeReBufferNum = iToalReadNum;
	}

	public boolean isCancl() {
		return isCancl;
	}

	/**
	 * The flag is only checked between reads, so a cancel takes effect after the current read
	 * returns, which can take up to the 50000 ms read timeout.
	 */
	public void setCancl(boolean isCancl) {
		this.isCancl = isCancl;
	}

	private void closeStream() {
		Log.d(TAG, "将网络输入流和文件输出流关闭！");
		// Each close has its own try, so a failure closing the input stream still lets the output
		// stream close.
		try {
			if(in!=null)
				in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(out!=null)
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public int getBufSize() {
		return iBufSize;
	}

	public void setBufSize(int iBufSize) {
		this.iBufSize = iBufSize;
	}

	public boolean isDone() {
		return isDone;
	}

	public String getInfo() {
		return info;
	}

	public int getStatus() {
		return iStatus;
	}

	public long getToalReadNum() {
		return iToalReadNum;
	}

	private void loginfo() {
		Log.d(TAG, "当前下载字节数为 " + iToalReadNum + " 状态是 " + info);
	}

	public void setOnDownloaderStateListener(
			IDownloaderStateListener onDownloaderStateListener) {
		this.onDownloaderStateListener = onDownloaderStateListener;
	}

	/**
	 * retry, isDownloading, isNeedPrepare and the streams are left untouched, so whether a new
	 * download reports prepared depends on isNeedPrepare still being true.
	 */
	public void reset() {
		iStatus = 0;
		info = "当前无任何下载";
		iToalReadNum = 0;
		iNoticeReBufferNum = 0;
		isDone = false;
		isCancl = false;
	}

	public void release() {

	}

	public boolean isDownloading() {
		return isDownloading;
	}

	/**
	 * These values are passed to onStatusChannged and returned by getStatus. reset sets the status
	 * to 0, which matches none of them.
	 */
	public static final int STATUS_ERROR = 100;
	public static final int STATUS_PREPARING = 200;
	public static final int STATUS_PREPARED = 300;
	public static final int STATUS_COMPLETED = 400;
	public static final int ERROR_CODE_FILE_NOT_FIND = 500;
	public static final int BUFFER_OFFSET = 65535;

	public File getSaveFile() {
		return saveFile;
	}
}

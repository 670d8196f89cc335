/*
 * Callback receiving an int status code and the reporting Downloader.
 */
package com.prirofen.lib.media.audio;

public interface IDownloaderStateListener {
	public void onStatusChannged(int statu,Downloader downloader);
}

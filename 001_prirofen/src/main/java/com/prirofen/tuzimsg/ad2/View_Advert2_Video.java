/*
 * Plays an ad's content URLs one after another on a SurfaceView, starting once the surface is
 * created. Each completion releases the player, advances currentplay and prepares the next URL.
 * After the last URL the listener gets true. An empty list, a stop, or a source that fails to set
 * up reports false.
 */
package com.prirofen.tuzimsg.ad2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prirofen.tuzimsg.util.Log;

import java.util.ArrayList;

public class View_Advert2_Video extends SurfaceView implements Interface_View_Advert2,
		MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {

	public ArrayList<String> playUrllist;
	/**
	 * Index of the last finished URL, starting at -1 so the first URL played is index 0.
	 */
	public int currentplay = -1;// 播放到第几个了
	public Context context;
	private SurfaceHolder surfaceHolder;
	public Advert2 advert;
	public Interface_AdListener al;
	public String pid;
	public boolean type_show; // 是否是展示，true为展示，false为点击

	private MediaPlayer mMediaPlayer;
	private boolean stop = false;

	public View_Advert2_Video(Context context, Advert2 ad, Interface_AdListener al, String pid, boolean isshow) {
		super(context);

		this.context = context;
		advert = ad;
		this.al = al;
		this.pid = pid;
		type_show = isshow;

		playUrllist = ad.getClist();
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	/**
	 * Example with two URLs: currentplay -1 plays index 0, then 0 plays index 1, then 1 reports
	 * true.
	 */
	public void prepareVideoUrl() {

		if (playUrllist != null && playUrllist.size() > 0 && !stop) {

			if (playUrllist.size() - 1 > currentplay) {
				String playUrl = playUrllist.get(currentplay + 1);

				playVideo(playUrl);
			} else {
				al.setContentOver(true);
			}
		} else {
			al.setContentOver(false);
		}
	}

	private void playVideo(String playUrl) {
		// A new player is made for each URL, and the field keeps only the current one.
		mMediaPlayer = new MediaPlayer();

		try {

			Log.i("View_Advert2_Video playUrl:" + playUrl);
			Uri uri = Uri.parse(playUrl);
			mMediaPlayer.setDataSource(context, uri);
			mMediaPlayer.setDisplay(surfaceHolder);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepareAsync returns at once, so a slow source does not hold the UI thread;
			// onPrepared starts playback.
			mMediaPlayer.prepareAsync();

		} catch (Exception e) {
			Log.e("Error View_Advert2_Video playVideo: "+e.toString());
			al.setContentOver(false);
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Playback begins here, so nothing plays until the view is attached and its surface
		// exists.
		prepareVideoUrl();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i("播放完了");
		// The finished player is released before the next one is created.
		mMediaPlayer.stop();
		mMediaPlayer.release();
		currentplay++;

		prepareVideoUrl();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i("开始播放");
		mp.start();

	}

	public void clear(){
		if(mMediaPlayer!=null) {
			mMediaPlayer.release();
			// 释放后置空，避免之后再访问已释放的播放器
			mMediaPlayer = null;
		}
	}
	
	@Override
	public void setIsStop(boolean b) {
		stop = b;
		// Only a stop stops and releases a player, and only one that is playing.
		if (b && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mMediaPlayer.release();

		}
	}

}

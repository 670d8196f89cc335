/*
 * Runs in the background and reacts to ad broadcasts. onCreate registers MyReceiver for the
 * statistics, download and image-clear actions from Receiver_Constant, and creates the download
 * list and the DownloadManager. onDestroy unregisters the receiver and deletes the recorded apk
 * files. Statistics broadcasts are passed to Util_SendAD.sendAd with the intent's ad extras, and
 * image-clear broadcasts run Util_ImageManager.ImageClear on a new thread. The download action
 * only reads the URL extra.
 */
package com.prirofen.tuzimsg.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.prirofen.tuzimsg.ad2.Util_ImageManager;
import com.prirofen.tuzimsg.ad2.Util_SendAD;
import com.prirofen.tuzimsg.util.DownloadManager;

import java.io.File;
import java.util.ArrayList;

public class Tuzimsg_Service extends Service {

	private MyReceiver receiver; // 广播接收者
	/**
	 * Holds the apk paths recorded by downloadapp so that clear can delete them. It lives in
	 * memory only, so it covers just this service instance.
	 */
	private ArrayList<String> downloadList; //下载app列表	
	private DownloadManager dm; //下载app
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		
		//注册广播
		regedit();
		
		downloadList = new ArrayList<String>();
		dm = new DownloadManager();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//解注册广播
		unregisterReceiver(receiver); 
		
		// Deletion happens after unregistering, so no further broadcast reaches the receiver
		// during cleanup.
		clear(); // 清除的下载的apk
	}

	// 注册广播
	public void regedit() {
		
		receiver = new MyReceiver(); // 创建BroadcastReceiver实例
		IntentFilter filter = new IntentFilter();
		filter.addAction(Receiver_Constant.get_ACTION_AD_STATISTICS(Tuzimsg_Service.this));
		filter.addAction(Receiver_Constant.get_ACTION_AD_DOWNLOAD_APP(Tuzimsg_Service.this));
		filter.addAction(Receiver_Constant.broadcast_ad2_image_clear);
		registerReceiver(receiver, filter); // 注册BroadcastReceiver
	}

	// 下载app
	public void downloadapp(final String downloadUrl) {
		final String dirPath = "/data/data/" + getPackageName()+ "/advert/download";
		// The recorded path is the whole URL plus ".apk" under dirPath, while DownloadManager
		// receives only the directory. clear deletes a file only if one exists at exactly this
		// recorded path.
		String appfilName = dirPath+"/"+downloadUrl+".apk";
		
		downloadList.add(appfilName); 
		
		// Service callbacks run on the main thread, so the download runs on its own thread.
		new Thread() {
			@Override
			public void run() {
				dm.downloadApp(Tuzimsg_Service.this,downloadUrl,dirPath);
			}
		}.start();
	}

	// 清除下载app保存的文件
	public void clear() {
		for (String str : downloadList) {
			File file = new File(str);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public class MyReceiver extends BroadcastReceiver {
		 
		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			
			// The expected actions are rebuilt from the receiving context's package name, which
			// matches the names registered in regedit.
			if(action.equals(Receiver_Constant.get_ACTION_AD_STATISTICS(context))){
				String id = intent.getStringExtra("ad_id");
				String pid = intent.getStringExtra("ad_pid");
				String type = intent.getStringExtra("ad_type");
				
				Util_SendAD.sendAd(id, pid, type);	
				
				
			}else if(action.equals(Receiver_Constant.get_ACTION_AD_DOWNLOAD_APP(context))){
				
				String downloadUrl = intent.getStringExtra("downloadurl");
				
			}else if(action.equals(Receiver_Constant.broadcast_ad2_image_clear)){
				
				// Image clearing runs on a separate thread so that onReceive returns quickly.
				new Thread(){
					@Override
					public void run() {
						Util_ImageManager.ImageClear(context);
					}
				}.start();
				
			}
		}
	}

}

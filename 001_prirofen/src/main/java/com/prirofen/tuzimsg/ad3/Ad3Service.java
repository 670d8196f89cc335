/*
 * Runs in the background and turns broadcasts into ad fetching, ad reporting and failure counting.
 * onCreate takes the shared DBHelper and registers one receiver for connectivity changes and four
 * package-prefixed actions, and onDestroy unregisters it. The receiver only posts messages, and
 * the handler then acts on them: it starts a fetch thread, starts a report thread with the stored
 * room id, or updates the failure count in the database. The isgeting flag is shared by the fetch
 * thread and the main thread so that no new fetch is queued while one is running.
 */
package com.prirofen.tuzimsg.ad3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.prirofen.tuzimsg.util.Log;

public class Ad3Service extends Service{
	public DBHelper db;
	public static final String TAG="Ad3Service";
	public static final String GETADBROADCAST="GETADBROADCAST";
	public static final String SENDADBROADCAST="SENDADBROADCAST";
	public static final String GETADFAILBROADCAST="GETADFAILBROADCAST";
	public static final String GETADSUCCESSBROADCAST="GETADSUCCESSBROADCAST";
	public static final String sharep="ad_sharep";
	/**
	 * Package-prefixed like the actions; the host declares it with signature protection, so only
	 * its own apps can send them.
	 */
	public static final String PERMISSION=".permission.AD3";
	public static final int GETAD=1;
	public static final int SENDAD=2;
	public static final int GATADFAIL=3;
	public static final int GATADSUCCESS=4;
	/**
	 * Written on the fetch thread and read on the main thread, hence volatile. It is set only when
	 * a queued GETAD is handled, not when it is posted.
	 */
	public volatile boolean isgeting=false;
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETAD:
				getAd(Ad3Service.this);
				break;
			case SENDAD:
				Bundle bundle=msg.getData();
				String id=bundle.getString("id");
				// The room id is read when the message is handled; if the rid key is missing an
				// empty string is sent, and the show flag is always "1".
				SharedPreferences sp=getSharedPreferences(sharep, Context.MODE_PRIVATE);
				String rid=sp.getString("rid", "");
				sendAd(id,rid,"1");
				break;
			case GATADFAIL:
				 db.FailNumB();
				break;
			case GATADSUCCESS:
				// A success broadcast resets the stored failure count to zero.
				db.setFailNum(0);
				break;
			}
		}	
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(" Ad3Service onStart");
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("ad3Service onCreate：packageName"+this.getPackageName());
		// Receiver registration here pairs with the unregister in onDestroy, so the receiver lasts
		// as long as the service.
		db=DBHelper.getInstance(this);
		RegeditReceiver();
	}
	public void getAd(final Context context){
		// Set before the thread starts, and cleared however the fetch ends.
		isgeting=true;
		new Thread(){
			@Override
			public void run() {
				try {
					// Runs on its own thread so the handler returns at once. The finally clears
					// the flag even if the fetch throws, or no later fetch would ever be queued.
					Util_GetAd.GetAdandCache(context, "");
				} finally {
					isgeting=false;
				}
			}
		}.start();
	}
	public void sendAd(final String adid,final String roomid,final String showok){
		new Thread(){
			@Override
			public void run() {
				// Each report gets its own thread, and nothing orders or limits concurrent
				// reports.
				Util_GetAd.PushAdandCache(Ad3Service.this, adid, roomid, showok);
			}
		}.start();		
	}
	public void RegeditReceiver(){
		IntentFilter filter=new IntentFilter();
		//其他广播
		 filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		//获取广告广播
		 filter.addAction(this.getPackageName()+GETADBROADCAST);
		//发送广告广播
		 filter.addAction(this.getPackageName()+SENDADBROADCAST);
		 //广告更新失败广播
		 filter.addAction(getPackageName()+GETADFAILBROADCAST);
		 //更新成功
		 filter.addAction(getPackageName()+GETADSUCCESSBROADCAST);
		 // Each action is the package name followed by a suffix, e.g. package name plus
		 // "GETADBROADCAST"; the required permission string is built the same way.
		 this.registerReceiver(connectionReceiver, filter, getPackageName()+PERMISSION, null);
	}
	public void unRegeditReceiver(){
		this.unregisterReceiver(connectionReceiver);
	}
	 public BroadcastReceiver connectionReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// Any connectivity change that leaves an available active network queues a fetch,
			// unless one is running.
			if(action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)){
				ConnectivityManager connectivityManager=null;
				NetworkInfo activenetwork=null;
				connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				activenetwork=connectivityManager.getActiveNetworkInfo();
				if(activenetwork!=null&&activenetwork.isAvailable()&&!isgeting){
					Log.i("Ad3Service connectionReceiver getAd");
					handler.sendEmptyMessage(GETAD);
				}
			}else if(action.equals(context.getPackageName()+GETADBROADCAST)){
				Log.i(TAG, "获取广告广播");
				if(!isgeting){
					// Any queued GETAD is dropped first, so a burst of requests leaves one pending
					// fetch.
					handler.removeMessages(GETAD);
					handler.sendEmptyMessage(GETAD);
				}				
			}else if(action.equals(context.getPackageName()+SENDADBROADCAST)){
				// The id is copied into the message's Bundle because the handler processes it
				// later.
				Message msg=new Message();
				Bundle data=new Bundle();
				data.putString("id", intent.getStringExtra("id"));
				msg.what=SENDAD;
				msg.setData(data);
				handler.sendMessage(msg);
			}else if(action.equals(context.getPackageName()+GETADFAILBROADCAST)){
				handler.sendEmptyMessage(GATADFAIL);
			}else if(action.equals(context.getPackageName()+GETADSUCCESSBROADCAST)){
				handler.sendEmptyMessage(GATADSUCCESS);
			}
		}
		 
	 };

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegeditReceiver();
	}
}

/*
 * Cycles through picture ads for one position. showAD loads the position's current picture ad from
 * DBHelper, shows its decoded file and sets a timer that calls showAD again on the handler after
 * show_time seconds. A second timer reports the ad id to Ad3Service after show_min_time seconds.
 * When there is no ad it tries again after 30 seconds, but when decoding fails it sets no timer,
 * and the loop stays stopped until onResume. onStop cancels both timers, and each new schedule
 * replaces the old Timer, so the loop can be restarted.
 */
package com.prirofen.tuzimsg.ad3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirofen.tuzimsg.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class Ad3ViewImage_circulate extends RelativeLayout{
	private ImageView imageView;
	private Ad3 ad3;
	private DBHelper dbhelper;
	private Context context;
	private String position;
	private String tid;
	private Timer timer;
	public static final String TAG="Ad3ViewImage";
	public static final String ACTION_BROADCAST="com.prirofen.tuzimsg.Ad3ViewImage";
	public static final String ADACTION="adaction";
	public static final String SHOWAD="showAd";
	public static final String CLOSEAD="closeAd";
	private Timer sendTimer;
	public static final int showAD = 2;
	 private Bitmap bitmap;
	 /**
	  * Handler on the looper of the thread that builds the view, so each new cycle touches the
	  * views on that thread and not on the Timer thread.
	  */
	 private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case showAD:
				showAD();
				break;
			}
		}	
	 };
	/** 
	 * 初始化广告位置 
	 */ 
	public Ad3ViewImage_circulate(Context context, String position,String tid) {
		super(context);
		this.context=context;
		this.position=position;
		this.tid=tid;
		Intent intent=new Intent(context,Ad3Service.class);
		context.startService(intent);
		imageView=new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(lp);
		addView(imageView);
		dbhelper=DBHelper.getInstance(context);
	}
	/**
	 * 显示广告
	 * 从数据库中取出当前位置一条广告播放，到时后循环显示下一条
	 */
	public void showAD(){
		imageView.setVisibility(View.VISIBLE);
		// DBHelper is asked again on every cycle, so it decides which ad comes next.
		ad3=dbhelper.getCurrentShowAd(context, position,DBHelper.ADTYPEPICTURE);
		if(ad3!=null){
			Log.i("拉取到的广告:"+ad3.getAd_img_name());
		    bitmap=BitmapFactory.decodeFile(ad3.getAd_img_name());
		   if(bitmap!=null){
		    	imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		    	int showtime =Integer.parseInt(ad3.getShow_time());
		    	// E.g. show_time "10" reruns showAD after 10 s and show_min_time "4" reports 4 s
		    	// in. If show_min_time is longer than show_time, the next cycle's sendADTask
		    	// cancels the pending report before it fires.
		    	startTask(showtime);
		    	sendADTask(Integer.parseInt(ad3.getShow_min_time()));
			}else {
		    	Log.e("showAD bitmap is null");
			}
		}else{//未查询到当前位置的广告，30秒后重试
			Log.e("showAD ad is null");
			startTask(30);
		}
		
	}
	/**
	 * Restarts the loop after onStop, because startTask builds a new Timer in place of the
	 * cancelled one.
	 */
	public void onResume(){
		showAD();
	}
	/**
	 * 窗口失去焦点时，执行
	 */
	public void onStop(){
		Log.w("ad3ImageView stop");
		// The timers are null until the first showAD schedules them.
		if(timer!=null){
			timer.cancel();
		}		
		if(sendTimer!=null){
			sendTimer.cancel();
		}		
	}
	/**
	 * 发送广告展示广播，包括广告ID
	 */
	public void sendAd(){
		// Unlike the single-shot view, nothing here blocks a report after onStop. Cancelling the
		// timer already drops any pending one.
		if(ad3!=null&&ad3.getAd_id()!=null){
			Intent mintent=new Intent(this.context.getPackageName()+Ad3Service.SENDADBROADCAST);
			mintent.putExtra("id", ad3.getAd_id());
			context.sendBroadcast(mintent);
		}
	}
	/**
	 * 启动计时器
	 * @param delay
	 */
	public void startTask(long delay){
		// A fresh Timer on every call, because a Timer cancelled by onStop cannot schedule again.
		// The previous one is cancelled, so its thread ends.
		if(timer!=null){
			// Cancelling the previous Timer also drops its pending cycle, so two loops never run
			// side by side.
			timer.cancel();
		}
		timer=new Timer();
		timer.schedule(new TimerTask() {					
			@Override
			public void run() {
				handler.sendEmptyMessage(showAD);				
			}
		}, delay*1000);
	}
	public void sendADTask(long delay){
		if(sendTimer!=null){
			sendTimer.cancel();
		}
		sendTimer=new Timer();
		sendTimer.schedule(new TimerTask() {				
			@Override
			public void run() {
				sendAd();					
			}
		},delay*1000);
	}
}

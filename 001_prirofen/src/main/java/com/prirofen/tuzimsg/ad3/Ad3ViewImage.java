/*
 * Shows one picture ad for a position and reports on it. The constructor starts Ad3Service, and
 * showAD loads the position's current picture ad from DBHelper and decodes its file as the
 * background. If that works, it starts two timers: after show_time seconds a closeAd broadcast
 * goes to ACTION_BROADCAST plus the position, and after show_min_time seconds the ad id is
 * broadcast to the service for reporting. onStop cancels both timers and blocks any later report.
 * Both Timers are created only in the constructor, and a cancelled Timer takes no new tasks, so
 * showAD must not run after onStop.
 */
package com.prirofen.tuzimsg.ad3;

import android.annotation.SuppressLint;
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

/**
 * 图片形式的广告View 通过showAD显示，closeAD关闭
 */
@SuppressLint("NewApi")
public class Ad3ViewImage extends RelativeLayout{
	private ImageView imageView;
	private Ad3 ad3;
	private DBHelper dbhelper;
	private Context context;
	private String position;
	private String tid;
	private Timer timer;
	private Timer sendTimer;
	private String action;
	private Bitmap bitmap;
	/**
	 * Cleared by onStop and never set back, so a stopped view sends no more reports.
	 */
	private boolean showok=true;//判断是否获取到焦点显示出来
	public static final String TAG="Ad3ViewImage";
	public static final String ACTION_BROADCAST="com.prirofen.tuzimsg.Ad3ViewImage";
	public static final String ADACTION="adaction";
	public static final String SHOWAD="showAd";
	public static final String CLOSEAD="closeAd";
	 public static final int sendbroadcast = 1;
	 public static final int getad = 2;
	 /**
	  * Handler on the looper of the thread that builds the view; timer tasks post to it so the
	  * broadcast leaves from that thread.
	  */
	 private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case sendbroadcast:
				// Reads the action field when the message is handled, not when it is posted.
				Intent intent=new Intent(ACTION_BROADCAST+position);
				intent.putExtra(ADACTION, action);
				Ad3ViewImage.this.context.sendBroadcast(intent);
				break;
			default:
				break;
			}
		}	
	 };
	/** 
	 * 初始化广告位置 
	 */ 
	public Ad3ViewImage(Context context, String position,String tid) {
		super(context);
		this.context=context;
		this.position=position;
		this.tid=tid;
		//开启消息服务
		Intent intent=new Intent(context,Ad3Service.class);
		context.startService(intent);
		imageView=new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(lp);
		addView(imageView);
		timer=new Timer();
		sendTimer=new Timer();
		dbhelper=DBHelper.getInstance(context);
		
	}
	/**
	 * 显示广告
	 * 从数据库中取出当前位置一条广告播放
	 */
	public void showAD(){
		imageView.setVisibility(View.VISIBLE);
		// Starts as CLOSEAD, so a missing ad or undecodable image tells listeners to close; only a
		// successful decode switches it to SHOWAD.
		action=CLOSEAD;
		// Pictures here and in the circulating image view. The text view asks for text.
		ad3=dbhelper.getCurrentShowAd(context, position,DBHelper.ADTYPEPICTURE);
		if(ad3!=null){
			Log.i("拉取到的广告:"+ad3.getAd_img_name());
	    bitmap=BitmapFactory.decodeFile(ad3.getAd_img_name());
	    if(bitmap!=null){
	    	imageView.setBackground(new BitmapDrawable(bitmap));
	    	// E.g. show_time "5" and show_min_time "3" report the ad after 3 s and broadcast
	    	// closeAd after 5 s.
	    	int showtime =Integer.parseInt(ad3.getShow_time());
	    	startTask(showtime);
	    	sendADTask(Integer.parseInt(ad3.getShow_min_time()));
	    	action=SHOWAD;
	    }else {
	    	//解析错误或者位图丢失
	    	imageView.setVisibility(View.VISIBLE);
	    	Log.e("showAD bitmap is null");
		}
	}else{
		Log.e("showAD ad is null");
	}
	// Goes to ACTION_BROADCAST+position, e.g. position "3" gives
	// "com.prirofen.tuzimsg.Ad3ViewImage3", with the action in extra "adaction".
	handler.sendEmptyMessage(sendbroadcast);
	}
	/**
	 * 窗口失去焦点时，执行
	 */
	public void onStop(){
		Log.w("ad3ImageView stop");
		showok=false;
		timer.cancel();
		sendTimer.cancel();
	}
	/**
	 * 关闭广告 将imageView隐藏
	 */
	public void closeAD(){
		if(imageView!=null){
			imageView.setVisibility(View.GONE);
		}
		if(bitmap!=null){
			// The field is set to null after recycling, so a second closeAD skips this step.
			bitmap.recycle();
			bitmap=null;
		}
		
	}
	/**
	 * 发送广告展示广播，包括广告ID
	 */
	public void sendAd(){
		// A report needs a loaded ad with an id, and a view that has not been stopped.
		if(ad3!=null&&ad3.getAd_id()!=null&&showok){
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
		// Runs on the Timer thread, so it only sets the action and posts; the broadcast itself is
		// sent from the handler's thread.
		timer.schedule(new TimerTask() {					
			@Override
			public void run() {
				action=CLOSEAD;
				handler.sendEmptyMessage(sendbroadcast);				
			}
		}, delay*1000);
	}
	public void sendADTask(long delay){
		// Unlike startTask, the report broadcast is sent directly from the Timer thread.
		sendTimer.schedule(new TimerTask() {				
			@Override
			public void run() {
				sendAd();					
			}
		},delay*1000);
	}
}

/*
 * Shows a rotating list of adverts as this view's background and reports how often each was shown.
 * The constructor restores the last cached image from preferences. It then uses a worker thread to
 * send stored records to the server and, whatever the answer, posts START_GETDATA. The handler
 * runs the rest in order: it registers the connectivity receiver, fetches the list, downloads each
 * image, then schedules CHANGEIMAGE ticks through the timer. Each tick shows one advert and
 * schedules the next. Worker threads and the handler share advertList and the two fetch flags,
 * which connectionReceiver reads to decide whether to retry.
 */
package com.prirofen.tuzimsg.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.prirofen.tuzimsg.util.Log;
import com.prirofen.tuzimsg.util.StreamUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
* @Description 广告View
*/
public class TuziMsg_AdView extends RelativeLayout{
	private Context context;
	private DBUtil dbUtil;
	private String plate;
	private boolean isTest;
	private SharedPreferences sp;
	/**
	 * getAdvertList replaces the whole list, and the download only starts after a non-empty fetch,
	 * so the handler's get(0) always finds an element.
	 */
	private ArrayList<advert> advertList;
	private Timer timer=new Timer();										//轮播时间器
	/**
	 * This is the index to show next and is kept within 0..size-1 by the CHANGEIMAGE case.
	 */
	private int currentPosition=0;										//当前广告位置
	/**
	 * This is copied from currentPosition before that advances, so the click getters answer for
	 * the advert on screen.
	 */
	private int currentClickPosition=0;									//当前点击位置
	/**
	 * These device strings start empty and are copied unchanged into the JSON body that
	 * sendMessage builds.
	 */
	private String phone="";
	private String soft_ver="";
	private String sys_ver="";
	private String sys_model="";
	private String screen_ratio="";
	private String inner_ip="";
	private String outer_ip="";
	private String gps="";
	private String soft_runtime="";
	/**
	 * When both flags are false, connectionReceiver asks for a new fetch; while a fetch or
	 * download thread runs it holds now_getdata at true.
	 */
	private boolean success_first_getadvertList = true;
	private boolean now_getdata = true;
	private boolean isVisible;//View是否可视
	public TuziMsg_AdView(Context context,String plate,boolean isTest) {
		super(context);
		this.context=context;
		this.isTest = isTest;
		this.plate = plate;
		dbUtil=new DBUtil(context);
		sp=context.getSharedPreferences("adView", context.MODE_PRIVATE);
		// The literal "null" is the default when no path was saved, so a first run draws no
		// background.
		String ImagePath = sp.getString("ImagePath", "null");
		// 加载历史数据
		if(!ImagePath.equals("null")) {
			BitmapDrawable d = new BitmapDrawable(BitmapFactory.decodeFile(ImagePath));
			this.setBackgroundDrawable(d);
		}
		// Every branch below ends by posting START_GETDATA, so the list is fetched whether the
		// send succeeded, failed, or had nothing to send.
		new Thread(){
			@Override
			public void run() {
				ArrayList<advert> advertList = dbUtil.select("0");
				// 判断是否有数据需要发送
				if(advertList!=null&&advertList.size()!=0){
					// 发送数据
					String message = sendMessage(advertList);
					if(message!=null){
						Log.i("message!=null");
						try {
							JSONObject json = new JSONObject(message);
							String code = json.getString("code");
							// Only this answer code deletes the sent rows; any other answer keeps
							// them for the next construction.
							if("AD100".equals(code)){
								Log.i("code=AD100"); 
								// 发送成功，从数据库删除已发送的记录
								for(advert a:advertList){
									dbUtil.delete(a.getADID());
								}
								// 获取广告内容
								handler.sendEmptyMessage(START_GETDATA);
							}else{
								// 获取广告内容
								handler.sendEmptyMessage(START_GETDATA);
							}
						} catch (Exception e) {
							Log.e("adView json Error:"+e.toString());
							// An answer that is not JSON still goes on to the advert list.
							handler.sendEmptyMessage(START_GETDATA);
						}
					}else{
						// 获取广告内容
						handler.sendEmptyMessage(START_GETDATA);
					}
				}else{
					Log.i("run selcet advertList = null or size = 0");
					// 获取广告内容
					handler.sendEmptyMessage(START_GETDATA);
				}
			}
		}.start();
	}
	/**
	 * 设置前景图
	 * @param position
	 */
	public void setADImage(int position){
		//图片绘制
		advert a = advertList.get(position);
		// The position comes from the handler's currentPosition.
		String path = a.getCacheImagePath();
		BitmapDrawable d = new BitmapDrawable(BitmapFactory.decodeFile(path));
		this.setBackgroundDrawable(d);
		//广告被浏览了
		if(isVisible){
			// A display is counted only while the window is visible, and both counters are then
			// written to the database under the advert's id.
			a.Be_show();
			dbUtil.update(a.getADID(), String.valueOf(a.getShowNumber()), String.valueOf(a.getClickNumber()));
		}
	}
	
	/**
	 * 获得点击地址
	 */
	public String getClickUrl(){
		String url = null;
		advert mAdvert;
		try {
			// This returns null until a list has loaded or when the click position is past its
			// end.
			if(advertList!=null&&advertList.size()>currentClickPosition){
				mAdvert = advertList.get(currentClickPosition);
				if(mAdvert!=null){
					url = mAdvert.getClickUrl();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * 获得点击类型
	 */
	public String getHit_type(){
		String hit_type = null;
		advert mAdvert;
		try {
			if(advertList!=null&&advertList.size()>currentClickPosition){
				mAdvert = advertList.get(currentClickPosition);
				if(mAdvert!=null){
					hit_type = mAdvert.getHit_type();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hit_type;
	}
	
	/**
	 * 开启自动轮播
	 */
	public void startTask(long delay){
		long currentTime = System.currentTimeMillis();
		long time = currentTime + delay * 60;
		Date date = new Date(time);
		try {
			// The delay is in seconds: a showTime of 5 runs CHANGEIMAGE 5000 ms later, and 0 runs
			// it at once. Each call schedules a single run, so the rotation goes on only because
			// CHANGEIMAGE calls this again.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(CHANGEIMAGE);
				}}, delay * 1000);
		} catch (IllegalStateException e) {
			// onDestroy cancelled the timer, so the rotation has ended.
		}
	}
	/**
	 * 获取广告列表信息
	 */
	public void getAdvertList(final String plate) {
		String channel = null;
		try {
			// The channel is read from the manifest meta-data key CHANNEL and passed to the fetch.
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是你当前类的包名
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
					packageManager.GET_META_DATA);
			// channel stays null if the package cannot be found or declares no meta-data.
			channel = appInfo.metaData == null ? null : appInfo.metaData.getString("CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		final String cl = channel;
		Log.i("getAdvertList");
		new Thread(){
			public void run() {
				// This flag blocks connectionReceiver from starting a second fetch while this one
				// runs.
				now_getdata = true;
				try {
					advertList=new DataUtil().getAdvertList(plate, cl);
					// Each fetched advert is merged with the stored rows before the handler is
					// told, so the downloads start only for a non-empty list.
					if(advertList!=null&&advertList.size()>0){
						//  与数据库进行比较
						ArrayList<advert> sqlAdvertList = dbUtil.selectAll();
						for(advert a:advertList){
							dbUtil.insertorupdate(sqlAdvertList,a);
						}
						success_first_getadvertList = true;
						now_getdata = false;
						handler.sendEmptyMessage(SUCCESS_GETADVERTLIST);
					}else{
						// An empty or missing list clears both flags, so the next connectivity
						// broadcast retries the fetch.
						Log.e("服务器没返回数据");
						success_first_getadvertList = false;
						now_getdata = false;
					}
				} catch (Exception e) {
					Log.e("Error:"+e.toString());
					// A failed fetch counts as an empty one, so connectionReceiver can retry.
					success_first_getadvertList = false;
					now_getdata = false;
				}
			};
		}.start();
	};
	/**
	 * 获得对应广告的内容
	 */
	public void getAdvertContantImage(){
		new Thread(){
			public void run() {
				now_getdata = true;
				// Each advert's content is cached under its id; a failed download leaves that
				// advert's cached path unchanged and the loop moves on.
				for(advert a:advertList){
					String path=null;
					try {
						path = new ImageFileUtil(context).cacheImageFile(StreamUtil.getIOStream(a.getContentUrl()), a.getADID());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(path!=null){
						a.setCacheImagePath(path);
					}
				}
				
				now_getdata = false;
				// This is posted even if every download failed.
				handler.sendEmptyMessage(SUCCESS_GETCONTANT);
			};
		}.start();
	}
	/**
	 * 广告发送
	 */
	public String sendMessage(ArrayList<advert> advertList) {
		// 发送信息
		StringBuffer sb = new StringBuffer();
		// The body is built by concatenation: the device strings go in quoted, while ad_info is
		// inserted as the raw JSON made from the list.
		String ad_info = DataUtil.getListTOJSON(advertList);
		sb.append("{");
		sb.append("\"phone\":\"" + phone + "\",");
		sb.append("\"soft_ver\":\"" + soft_ver + "\",");
		sb.append("\"sys_ver\":\"" + sys_ver + "\",");
		sb.append("\"sys_model\":\"" + sys_model + "\",");
		sb.append("\"screen_ratio\":\"" + screen_ratio + "\",");
		sb.append("\"inner_ip\":\"" + inner_ip + "\",");
		sb.append("\"outer_ip\":\"" + outer_ip + "\",");
		sb.append("\"gps\":\"" + gps + "\",");
		sb.append("\"soft_runtime\":\"" + soft_runtime + "\",");
		sb.append("\"ad_info\":" + ad_info);
		sb.append("}");
		String str = sb.toString();
		return DataUtil.sendMessage(str);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onWindowVisibilityChanged(int)
	 * 作用：主要用来监听当前View是否可视
	 * 参数：View.VISIBLE or View.GONE or View.INVISIBLE
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		Log.w("onWindowVisibilityChanged");
		// Any other state, GONE or INVISIBLE, stops setADImage from counting displays.
		if(visibility == View.VISIBLE){
			isVisible = true;
		}else{
			isVisible = false;
		}
		super.onWindowVisibilityChanged(visibility);
	}

	private static final int SUCCESS_GETADVERTLIST=0x01;		//成功获取到广告列表
	private static final int SUCCESS_GETCONTANT=0x02;		//成功获取到当前广告内容
	private static final int CHANGEIMAGE=0x03;				//改变前景图
	private static final int START_GETADVERTLIST = 0x04;		//开始获取广告列表
	private static final int START_GETDATA = 0x05;			//注册网络监听并开始获取广告列表
	/**
	 * The handler is bound to the thread that created the view, so the worker threads pass results
	 * here and all drawing happens on that thread.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			String ImagePath;
			String showTime;
			switch (msg.what) {
			case SUCCESS_GETADVERTLIST:					//成功获得广告列表时下载广告内容
				getAdvertContantImage();
				break;
			case START_GETADVERTLIST:					//当获取广告列表失败时，重新去获取
				getAdvertList(plate);
				break;
			case SUCCESS_GETCONTANT:
				//显示广告前景图
				advert sa = advertList.get(0);
				// The first advert's cached path is saved for the next construction, and the
				// rotation starts at once with a delay of 0.
				ImagePath = sa.getCacheImagePath();
				sp.edit().putString("ImagePath", ImagePath).commit();
				startTask(0);
				break;
			case CHANGEIMAGE:
				// Example with three adverts: showing index 2 sets the click position to 2 and
				// wraps currentPosition to 0, so the next delay is the showTime of advert 0, which
				// is the advert shown next.
				currentClickPosition = currentPosition;
				setADImage(currentPosition);
				currentPosition++;
				if(currentPosition>=advertList.size()){
					currentPosition=0;
				}
				advert ma = advertList.get(currentPosition);
				// showTime must parse as a whole number; a non-numeric value makes parseInt throw
				// here.
				showTime = ma.getShowTime();
				//开启下一次广告播放任务
				startTask(Integer.parseInt(showTime));
				break;
			case START_GETDATA:
				// The receiver is registered before the first fetch, so a failed fetch can be
				// retried when the network changes.
				RegeditReceiver();
				getAdvertList(plate);	
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * 网络监听
	 */
	public BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
			// A missing or unavailable network does nothing; a retry is posted only when the last
			// fetch ended without a list and none is running.
			if(mNetworkInfo!=null){
				if (mNetworkInfo.isAvailable()) {
					Log.i("success_first_getadvertList:"+success_first_getadvertList+"\n"+"now_getdata:"+now_getdata);
					if(!success_first_getadvertList&&!now_getdata){
						Log.w("have net");
						// 重新获取广告列表
						handler.sendEmptyMessage(START_GETADVERTLIST);
					}
				} else {
					Log.w("not net");
				}
			}
		}
	};
	/**
	 * 请记得在onDestroy里面释放receiver
	 */
	public void onDestroy() {
		// The rotation stops with the view.
		timer.cancel();
		unRegeditReceiver();
	}
	/**
	 * 注册receiver
	 */
	public void RegeditReceiver(){
		IntentFilter filter = new IntentFilter();
		// This filter listens for the platform's connectivity-change broadcast.
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		context.registerReceiver(connectionReceiver, filter);
	}
	
	/**
	 * 释放receiver
	 */
	public void unRegeditReceiver(){
		// Android throws IllegalArgumentException if the receiver is not registered yet, which is
		// the case until START_GETDATA has run.
		try {
			context.unregisterReceiver(connectionReceiver);
		} catch (IllegalArgumentException e) {
		}
	}
}

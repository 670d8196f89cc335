/*
 * Runs a launcher home screen with four parts: a center row of app slots driven by
 * CenterViewManager, a top bar from TopViewManager, an ad view that is stopped once ten minutes
 * pass without focus activity, and an all-apps grid shown inside a full-screen dialog. Timers,
 * worker threads and some receivers post codes to mHandler so that view work happens on the main
 * thread. Opening the grid slides the center row out and shows the dialog. BACK in the grid posts
 * FINISH_VIEW, which animates the grid out, broadcasts CLOSE_AD_TIME so StartBarAnimReceiver
 * slides the row back, and then dismisses the dialog, whose dismiss listener unregisters the
 * grid's receivers. The static initLocalAppsList is shared by the grid adapter, the grid's
 * receivers and its click handler.
 */
package com.prirofen.launcher.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirofen.launcher.App;
import com.prirofen.launcher.Config;
import com.prirofen.launcher.R;
import com.prirofen.launcher.adapter.AppListAdapter;
import com.prirofen.launcher.manager.CenterViewManager;
import com.prirofen.launcher.manager.TopViewManager;
import com.prirofen.launcher.model.AddAppInfoModel;
import com.prirofen.launcher.model.AppInfoModel;
import com.prirofen.launcher.model.ConfigAppInfoModel;
import com.prirofen.launcher.service.TuziLauncherService;
import com.prirofen.launcher.utils.AlertUtils;
import com.prirofen.launcher.utils.DimensionsComputerUtil;
import com.prirofen.launcher.utils.FocusMoveUtil;
import com.prirofen.launcher.utils.LogUtils;
import com.prirofen.launcher.utils.PackageUtils;
import com.prirofen.launcher.utils.TuziTidGetter;
import com.prirofen.launcher.widget.ViewGetterFactory;
import com.prirofen.tuzimsg.ad3.Ad3ViewImage_circulate;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements CenterViewManager.ViewListener so the center row reports clicks, focus moves and
 * edit-mode changes back to this activity.
 */
public class MainActivity extends BaseActivity implements CenterViewManager.ViewListener{

	private final static int APP_ICON_LOCATION = 1;
	
	/**
	 * Message codes switched on in mHandler.handleMessage; the timers, worker threads and
	 * receivers below send them with sendEmptyMessage.
	 */
	private static final int APP_LIST_CHANGE = 7;
	
	private static final int CHECK_APP_INSTALL = 6;
	
	private final static int CENTER_APP_LIST_OK = 8;
	
	private final static int NETWORK_CHANGE = 9;
	
	private final static int  CENTER_VIEW_ON_KEY_DOWN = 10;
	
	private final static int UPDATE_OWN_ACTION = 11;
	
	private final static int GETTID = 12;
	
	private final static int SHOWAD = 13;
	
	private final static int CHECKADCLOSE = 14;
	
	/**
	 * Posted by the grid's key listener on BACK and handled by finishDynamicView.
	 */
	private final static int FINISH_VIEW = 1;
	
	private final static int AD_SHOW_TIME = 30;
	
	/**
	 * Placement id handed to the ad view constructor in showAD.
	 */
	private static final String PID = "YOUR_AD_PID";
	
	/**
	 * Set when onResume resumes an existing ad view.
	 */
	private static boolean ifAdShowed = false;
	
	/**
	 * Set by the first connected NETWORK_CHANGE broadcast so the two update timers are scheduled
	 * only once. checkLauncherUpdate clears it when the device is offline, so a later connection
	 * schedules them again.
	 */
	private static boolean ifFirstStart = false;
	
	/**
	 * True from the moment the grid is opened until StartBarAnimReceiver restores the center row.
	 * Because it is reset there, repeated CLOSE_AD_TIME broadcasts replay the slide-in only once.
	 */
	private static boolean ifAppsState = false;
	
	//apps的轮询广播
	private AppUninstallReceiver mAppUninstallReceiver;
	private AppInstallReceiver mAppInstallReceiver;
	private AppChangeReceiver appChangeReceiver;
	private NetworkChangeReceiver networkChangeReceiver;
	private CenterViewOnKeyDownReceiver centerViewOnKeyDownReceiver;
		
	private LinearLayout mCenterView;//中间布局
	
	private LinearLayout mBottomView;//底部布局
	
	private RelativeLayout.LayoutParams mCenterViewLp;//中间布局参数
	
	private RelativeLayout.LayoutParams mBottomViewLp;//底部布局参数

	LinearLayout.LayoutParams mItemViewLp;//底部布局参数
	
	/**
	 * Background behind phone icons in edit mode, per its own comment.
	 */
	private RelativeLayout mEidterModleTranslucenceBg;//编辑模式下手机ICON的半透明背景
	private Context mContext;
	
	//center view ViewManager 管理中间视图
	private CenterViewManager mCvm;
	private TopViewManager mTvm;
		
	/**
	 * Written by the worker thread in loadCenterAppInfoList and read on the main thread only after
	 * CENTER_APP_LIST_OK arrives, so the handler never sees a half-loaded value from that path.
	 */
	private List<AppInfoModel> centerAppInfoList;
	
	/**
	 * Created during activity construction on the main thread, so this Handler is bound to the
	 * main looper. Background threads and timers use it to get back onto the UI thread before
	 * touching views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CHECK_APP_INSTALL:
				// Each array entry must have the form "a|b" split on the pipe; an entry without a
				// pipe makes index 1 throw. Index 0 is tested as an installed package, and for
				// installed ones both parts go to doUpdataNeedApp.
				String[] needInstallPackages=getResources().getStringArray(R.array.need_install_app_package);
				
				for (int i = 0; i<needInstallPackages.length;i++){
					
					final String[] needInstallAppModel=needInstallPackages[i].split("\\|");
					boolean installed = PackageUtils.checkPackageInstalled(MainActivity.this, needInstallAppModel[0]);
					
					if (installed){
						TuziLauncherService.doUpdataNeedApp(MainActivity.this, needInstallAppModel[1], needInstallAppModel[0]);
					}
				}
				break;
				
			case FINISH_VIEW:
				finishDynamicView();
				break;
				
			case APP_LIST_CHANGE:
				// Scans the bottom bar for a child whose tag equals the model's name. Only when
				// none matches is a new view built, tagged with that name and appended, so
				// repeated messages for the same app add it once.
				AppInfoModel appInfo=PackageUtils.getAppInfoModel(MainActivity.this);
				
				int c_count = mBottomView.getChildCount();
				boolean iffind = true;
				View view = null;
				for (int i=0;i<c_count;i++){
					//得到该ICON所在布局里的View实例
					view = mBottomView.getChildAt(i);
					if(appInfo.getPackageOrAcitivityName().equals(view.getTag())){
						iffind = false;
					}
				}
				//没找到相应包名的布局
				if(iffind){
					//得到要显示的View
					View showView = ViewGetterFactory.getViewGetter(appInfo, MainActivity.this).getView();
					if(showView != null){
						showView.setTag(appInfo.getPackageOrAcitivityName());
						try{
							// Detaches the view from this bar in case it is already a child,
							// because addView needs a view without a parent; any exception from
							// this is ignored.
							mBottomView.removeView(showView);
						}catch(Exception e){}
						mBottomView.addView(showView, mItemViewLp);
						
						
						// The new view stays visible only while the center row's focus index is 1;
						// otherwise it is added as GONE.
						if(mCvm.getFocusIndex() != 1){
							showView.setVisibility(View.GONE);
						}
						
					}
					
				}
				
				break;
				
			case CENTER_APP_LIST_OK:
				// A null or empty reload leaves the center row as it was.
				if(centerAppInfoList!=null&&centerAppInfoList.size()>0){
					mCvm.addAppInfoList(centerAppInfoList);
				}
				break;
			
			case UPDATE_OWN_ACTION:
				checkLauncherUpdate();
				break;
				
			case GETTID:
				// Only logs the tid; the value itself was stored by getTid before this message was
				// sent.
				if(tid==null||tid.trim().equals("")){
					LogUtils.e("获取tid...为null");
				}else{
					LogUtils.e("获取tid...:"+tid);
				}
				
				break;
			case CHECKADCLOSE:
				checkTime();
				break;
			}
		}
	};
	
	/**
	 * Caches the installed-app list before initView and before the grid can be opened, because the
	 * grid adapter reads it. showAD runs before getTid, so the ad view is built with tid still at
	 * its initial field value.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_activity);
		mContext = this;
		
		// The cast requires getAllInstalledApps to return an ArrayList.
		initLocalAppsList = (ArrayList<AppInfoModel>) PackageUtils.getAllInstalledApps(this);
		
		initView();
		registerReceiver();
		
		//底部布局
		mItemViewLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		showAD();
		
		getTid();
		MobclickAgent.updateOnlineConfig(MainActivity.this);
	}

	/**
	 * Offline, it clears ifFirstStart so that the next connected network broadcast schedules the
	 * update timers again.
	 */
	private void checkLauncherUpdate() {
		boolean connected = isNetworkConnected(MainActivity.this);
		if(connected){
			TuziLauncherService.doCheckLauncherUpdate(MainActivity.this);
		}else{
			ifFirstStart =false;
		}
	}

	/**
	 * Takes the stored tid when it is present and is neither blank nor "fail". Otherwise it
	 * fetches one on a background thread. Either path ends by posting GETTID, and any exception
	 * while reading is swallowed, leaving tid unchanged.
	 */
	private void getTid(){
		Log.e("", "开始获取tid");
		try {
				final TuziTidGetter tuziTidGetter = new TuziTidGetter(this);
				String localTid = tuziTidGetter.getSharePrenferceTid();
				
				if(localTid==null||localTid.trim().equals("")||localTid.trim().equals("fail")){
					new Thread() {
						@Override
						public void run() {
							tid = tuziTidGetter.getTid();
							mHandler.sendEmptyMessage(GETTID);
						};
					}.start();
				} else {
					tid = localTid;
					mHandler.sendEmptyMessage(GETTID);
				}
		} catch (Exception e) {
		}
	
	}
		
	/**
	 * True while the ad view is stopped. It is written by the watchdog thread, checkTime, onPause,
	 * onResume and onViewFocused, and it keeps onStop and onResume from being repeated.
	 */
	public boolean adisstop =false;
	
	/**
	 * Lazily creates one shared FocusMoveUtil. It is used by the grid listeners, which run on the
	 * main thread.
	 */
	public static FocusMoveUtil getFocusMoveUtil() {
		if (fmu == null) {
			fmu = new FocusMoveUtil();
		}

		return fmu;
	}
	
	/**
	 * Static list behind the grid adapter; onCreate fills it, and onResume refills it when it is
	 * null or empty.
	 */
	public static ArrayList<AppInfoModel> initLocalAppsList;
	public static ArrayList<AppInfoModel> dynamic_appList;
	DynamicAppView dynamicAppView;
	Dialog DynamicAppDialog;
	Dialog dynamicAppDialog;
	Animation appListanimation;
	
	/**
	 * Runs only while App.IF_UPDATA_APP is true and clears that flag, so at most one check is
	 * pending. The delay is 60*1000*5 = 300000 ms, five minutes; the task cancels its own Timer so
	 * the timer thread ends after the single run.
	 */
	private void setUpdateOtherTimter() {
		LogUtils.d("是否下载应用:"+App.IF_UPDATA_APP);
		if(App.IF_UPDATA_APP){
			final Timer timer = new Timer();  
			TimerTask timerTask = new TimerTask() {        
				@Override        
				public void run() {  
					mHandler.sendEmptyMessage(CHECK_APP_INSTALL);
					timer.cancel();
				}
			};
			timer.schedule(timerTask, 60*1000*5);
			App.IF_UPDATA_APP = false;
		}
	}

	/**
	 * One-shot: after 60000 ms (one minute) it posts UPDATE_OWN_ACTION, which checks for a
	 * launcher update only if the device is still connected.
	 */
	private void setUpdateOwnTimter() {
		final Timer timer = new Timer();  
		TimerTask timerTask = new TimerTask() {        
			@Override        
			public void run() {        
			mHandler.sendEmptyMessage(UPDATE_OWN_ACTION);
				timer.cancel();
			}
		};
		timer.schedule(timerTask, 60*1000);
	}
	
	/**
	 * 10*60*1000 = 600000 ms, the idle time after which the ad view is stopped.
	 */
	private static final Long CHECK_SHOW_AD_TIME=10*60*1000L;
	/**
	 * Adds the ad view to fill adviewrl, stamps showADTime and starts a watchdog thread that wakes
	 * every ten minutes. It stops the ad only if showADTime was not refreshed in the meantime.
	 * Example: with focus at minute 4, the check at minute 10 sees 6 minutes and keeps the ad; the
	 * check at minute 20 sees 16 and stops it.
	 */
	private void showAD() {
		// Turns off the ad library's own logging before the ad view is created.
		com.prirofen.tuzimsg.util.Log.islog=false;
		LogUtils.e("showAD..............");
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.adviewrl);
		view_ad3=new Ad3ViewImage_circulate(MainActivity.this,PID,tid);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		rl.addView(view_ad3,lp);
		LogUtils.e("showAD...........end...");
		showADTime =System.currentTimeMillis();
		
		new Thread(){
			public void run() {  
				boolean countinue = true;
				while(countinue){
					try {
						sleep(CHECK_SHOW_AD_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if(System.currentTimeMillis()-showADTime>=CHECK_SHOW_AD_TIME){
						if(view_ad3!=null){
							if(!adisstop){
								LogUtils.e("广告..onViewFocused.:停止显示广告");
								view_ad3.onStop();
								adisstop =true;
								// Restamps the time so the next round measures from this stop.
								showADTime =System.currentTimeMillis();
							}
						}
					}
				}
			}
		}.start();
	}
	/**
	 * Time in ms of the last ad start, resume or center-row focus; it is the reference for both
	 * idle checks.
	 */
	private static long showADTime=0;
	
	/**
	 * Together with checkTime it forms a repeating cycle. Each round schedules CHECKADCLOSE with
	 * zero delay on a fresh Timer, and checkTime schedules the next round.
	 */
	private void closeAdTimer() {
		Timer timer=new Timer();  
		TimerTask timerTask = new TimerTask() {        
			@Override        
			public void run() {        
				mHandler.sendEmptyMessage(CHECKADCLOSE);
				timer.cancel();
			}
		};
		timer.schedule(timerTask, 0);
		
	}
	/**
	 * Runs the same ten-minute idle test as the watchdog thread, but on the main thread through
	 * mHandler, then re-arms itself through closeAdTimer.
	 */
	private void checkTime() {
		if( System.currentTimeMillis()-showADTime>=CHECK_SHOW_AD_TIME){
			if (view_ad3 != null) {
				if (!adisstop) {
					LogUtils.e("广告..onViewFocused.:停止显示广告");
					view_ad3.onStop();
					adisstop = true;
					showADTime = System.currentTimeMillis();
				}
			}
		}
		closeAdTimer();
		
	}
	
	private TextView versionName;
	/**
	 * Set by getTid, either from the stored preference or from a background fetch.
	 */
	private String tid="";
	private Ad3ViewImage_circulate view_ad3;
	
	/**
	 * Builds the center row from getMainCenterAppList and pins it to the bottom at a scaled
	 * height. mTvm is assigned twice; only the second TopViewManager registers receivers, and that
	 * is the instance onDestroy unregisters.
	 */
	private void initView() {
		mCenterView = (LinearLayout) findViewById(R.id.centerView);
		mCvm = new CenterViewManager(this, mCenterView);
		mTvm=new TopViewManager(this, findViewById(R.id.topView));
		mCvm.setViewListener(this);
		//设置图标的显示内容
		mCvm.addAppInfoList(PackageUtils.getMainCenterAppList(this));
		DimensionsComputerUtil.getInstance(this).getWidth();
		DimensionsComputerUtil.getInstance(this).getHeight();
		//设置中间布局的宽度
		mCenterViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		//中间布局的高度
		mCenterViewLp.height= DimensionsComputerUtil.getInstance(this).getHeight(189);
		//应用mCenterViewLp
		mCenterView.setLayoutParams(mCenterViewLp);
		// The rule is added to the params object already set on the view, so it still applies at
		// the first layout pass.
		mCenterViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mTvm=new TopViewManager(this, findViewById(R.id.topView));
		mTvm.registerReceiver();
		versionName=(TextView) findViewById(R.id.version_name);
		// The version label is filled here, but onWindowFocusChanged shows it only in edit mode.
		String versioncodewithsystem = PackageUtils.getVersionCode(this,PackageUtils.VERSION_NAME);
		versionName.setText(versioncodewithsystem);
		
	}
	

	/**
	 * Reloads the center list off the main thread and hands it over through CENTER_APP_LIST_OK,
	 * where it is added to the row.
	 */
	private void loadCenterAppInfoList(){
		new Thread(){
			public void run() {
				centerAppInfoList = PackageUtils.getMainCenterAppList(MainActivity.this);
				mHandler.sendEmptyMessage(CENTER_APP_LIST_OK);
			};
		}.start();
	}
	
	/**
	 * On each focus change, shows the version label only in edit mode, and there it returns focus
	 * to the center child at mFocusIndex. It also dismisses the service's splash every time.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		LogUtils.e("onWindowFocusChanged...........................");
		//非编辑模式，隐藏按钮提示
		if (!mCvm.isEditMode()){
			versionName.setVisibility(View.GONE);
		} else {
			versionName.setVisibility(View.VISIBLE);
			mCvm.mMainView.getChildAt(mCvm.mFocusIndex).requestFocus();
		}
		
		TuziLauncherService.dissSplash(this);
		
	}
	

	/**
	 * Treats resuming as fresh activity. It clears the stop flag, restamps the idle time and
	 * resumes the ad, so the ten-minute count starts over. If the cached app list is empty, it is
	 * rebuilt.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		adisstop = false;
		showADTime =System.currentTimeMillis();
		if(view_ad3!=null){
			LogUtils.e("广告onResume.....");
			view_ad3.onResume();
			ifAdShowed = true;
		}
		
		if(initLocalAppsList==null||initLocalAppsList.size()<1){
			initLocalAppsList = (ArrayList<AppInfoModel>) PackageUtils.getAllInstalledApps(this);
		}
		
		LogUtils.e("onResume........ifAppsState.."+ifAppsState);
		
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Marks the ad stopped so that a later focus event or onResume starts it again.
		adisstop = true;
		if(view_ad3!=null){
			LogUtils.e("广告onstop.....");
			view_ad3.onStop();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Registers six receivers for Config.Action actions. Each one must stay paired with its call
	 * in unRegisterReceiver, which onDestroy runs.
	 */
	private void registerReceiver(){
		mAppUninstallReceiver = new AppUninstallReceiver(); //删除应用的广播  
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Config.Action.APP_UNINSTALL);
		registerReceiver(mAppUninstallReceiver, mIntentFilter);
		
		this.mAppInstallReceiver = new AppInstallReceiver();
		IntentFilter mIntentFilterins = new IntentFilter();
		mIntentFilterins.addAction(Config.Action.APP_INSTALL);
		registerReceiver(mAppInstallReceiver, mIntentFilterins);
		appChangeReceiver = new AppChangeReceiver();
		IntentFilter appChangeIntentFilter = new IntentFilter();
		appChangeIntentFilter.addAction(Config.Action.APP_CHANGE);
		registerReceiver(appChangeReceiver, appChangeIntentFilter);
		
		networkChangeReceiver  = new NetworkChangeReceiver();
		IntentFilter networkChangeIntentFilter = new IntentFilter();
		networkChangeIntentFilter.addAction(Config.Action.NETWORK_CHANGE);
		registerReceiver(networkChangeReceiver, networkChangeIntentFilter);
		
		centerViewOnKeyDownReceiver = new CenterViewOnKeyDownReceiver();
		IntentFilter centerViewOnKeyDownIntentFilter = new IntentFilter();
		centerViewOnKeyDownIntentFilter.addAction(Config.Action.CENTERVIEW_ONKEY_DOWN);
		registerReceiver(centerViewOnKeyDownReceiver, centerViewOnKeyDownIntentFilter);
		
		startBarAnimReceiver = new StartBarAnimReceiver();
		IntentFilter startBarAnimIntentFilter = new IntentFilter();
		startBarAnimIntentFilter.addAction(Config.Action.CLOSE_AD_TIME);
		registerReceiver(startBarAnimReceiver, startBarAnimIntentFilter);
	}
	
	private void unRegisterReceiver(){
		unregisterReceiver(mAppUninstallReceiver);
		unregisterReceiver(mAppInstallReceiver);
		unregisterReceiver(appChangeReceiver);
		unregisterReceiver(networkChangeReceiver);
		unregisterReceiver(centerViewOnKeyDownReceiver);
		unregisterReceiver(startBarAnimReceiver);
	}
	
	/**
	 * Chooses by model type. An add slot opens ChooseAppActivity with the current list and the
	 * slot index. A config app cannot be deleted in edit mode; otherwise it opens the grid, starts
	 * an activity, opens the installed package or starts its download. Any other model asks before
	 * removal in edit mode and otherwise opens.
	 */
	@Override
	public void onViewClick(final CenterViewManager.ItemView itemView,boolean isEditModel) {
		AppInfoModel model=itemView.getAppInfoModel();
		if(model!=null){
			if(model instanceof AddAppInfoModel){
				ArrayList<AppInfoModel> centerAppList=mCvm.getAppInfoList();

				Intent mIntent=new Intent(this, ChooseAppActivity.class);
				mIntent.putParcelableArrayListExtra(Config.IntentKey.APPS, centerAppList);
				mIntent.putExtra(Config.IntentKey.INDEX, itemView.getIndex());
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mIntent);
			
				overridePendingTransition(R.anim.apps_in, R.anim.apps_in);
			}else if(model instanceof ConfigAppInfoModel){
				if(isEditModel){
					 showToast(R.string.app_can_not_delete);
				}else{
					if(model.isActivity()){
						// This activity name is not started as an activity; the grid is built as a
						// view inside a dialog instead, while the center row slides out.
						if(model.getPackageOrAcitivityName().equals("com.prirofen.launcher.activity.AppsActivity")){
							LogUtils.e("start apps anim.............");
							ifAppsState = true;
							Animation center_bar_out_anim=android.view.animation.AnimationUtils.loadAnimation(this, R.anim.center_bar_out);
							
							mCenterView.startAnimation(center_bar_out_anim);
							
							App.ifAppsAnim = true;
							// The listener is attached after startAnimation. This still works
							// because the animation only begins on the next drawing pass, so
							// onAnimationStart still fires.
							center_bar_out_anim.setAnimationListener(new Animation.AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {
									
									LogUtils.i("activity 转变成view");
									
									appListanimation=android.view.animation.AnimationUtils.loadAnimation(mContext,R.anim.apps_in);
									ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
											DimensionsComputerUtil.getInstance(mContext).getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
									
									dynamicAppDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									dynamicAppView = new DynamicAppView(mContext);
									dynamicAppDialog.setContentView(dynamicAppView,lp);
									// Captures this instance so that the dismiss listener
									// unregisters the receivers of the view it was built with,
									// even if dynamicAppView is later replaced by another opening.
									final DynamicAppView shownView = dynamicAppView;
									// The grid's own receivers go with the dialog.
									dynamicAppDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											unregisterReceiver(shownView.mAppUninstallReceiver);
											unregisterReceiver(shownView.mAppInstallReceiver);
										}
									});
									dynamicAppView.mainView.startAnimation(appListanimation);
									dynamicAppDialog.show();
									
									// Must run after dynamicAppView exists, because it attaches
									// listeners to that view's grid.
									initListener();
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									// Hides the row once it has slid out; StartBarAnimReceiver
									// makes it visible again when the grid closes.
									mCenterView.setVisibility(View.INVISIBLE);
								}
							});
						}else{
							PackageUtils.openActivity(MainActivity.this, model.getPackageOrAcitivityName());
						}
					}else{
						boolean installed = PackageUtils.checkPackageInstalled(this, model.getPackageOrAcitivityName());
						
						if (installed){
							PackageUtils.openApp(MainActivity.this, model.getPackageOrAcitivityName());
						} else {
							// The cast holds because this branch is reached only for
							// ConfigAppInfoModel.
							ConfigAppInfoModel cmodel = (ConfigAppInfoModel)model;
							TuziLauncherService.doDownlaodFile(this, cmodel.getAppDownloadUrl());
						}
					}
				}
		
			}else{
				
				if(isEditModel){
					AlertUtils.alert(this, R.string.dialog_delete_app_icon_title, R.string.dialog_delete_app_icon_if_message, new Runnable() {
						@Override
						public void run() {
							// Runs only if the user confirms the dialog, and removes the slot at
							// the clicked index.
							mCvm.removeAppInfo(itemView.getIndex());
						}
					});
				}else{
					PackageUtils.openModel(MainActivity.this,model);
				}
				
			}
		}
	}
	//重新显示广告
	@Override
	public void onViewFocused(CenterViewManager.ItemView focusView){
		// Any focus move in the center row counts as user activity: it restarts a stopped ad and
		// restamps the idle time, which postpones the watchdog's stop.
		if(adisstop){
			LogUtils.e("广告..onViewFocused.:重新显示广告");
			adisstop =false;
			view_ad3.onResume();
		}
		showADTime =System.currentTimeMillis();
	};
	
	
	@Override
	public void onViewModelChanged(boolean isEditeModel) {
		
	}
	

	/**
	 * UP is consumed: it leaves icon-move mode, redraws the focus background and reapplies the
	 * current focus index. BACK dismisses the splash, and MENU enters edit mode; both return
	 * false, leaving the event unconsumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getAction()==KeyEvent.ACTION_DOWN){
			switch(keyCode){
			case KeyEvent.KEYCODE_DPAD_UP:
				mCvm.setIfIconMove(false);
				mCvm.changeFocusViewBg();
				//设置焦点的坐标在中间布局中
				mCvm.setFoucsIndex(mCvm.getFocusIndex());
				return true;
			case KeyEvent.KEYCODE_BACK:	
				TuziLauncherService.dissSplash(this);
				break;
			case KeyEvent.KEYCODE_MENU:
				mCvm.setEditModel(true);
				break;
			}
		}
		return false;
	}

	/**
	 * Needs both an APP model and an INDEX of 0 or more; the -1 default marks a missing index, and
	 * then nothing changes. Otherwise that slot is redrawn with the model and focused.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppInfoModel model = intent.getParcelableExtra(Config.IntentKey.APP);
		int index = intent.getIntExtra(Config.IntentKey.INDEX, -1);
		if(null==model||index<0){
			return;
		}
		mCvm.refreshItemView(model, index);
		mCvm.setFoucsIndex(index);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the six receivers from registerReceiver and the top bar's receivers. The
		// grid's receivers are handled by the dialog's dismiss listener.
		unRegisterReceiver();
		mTvm.unRegisterReceiver();
	}
	
	/**
	 * Removes the uninstalled package from the center row. It then redraws the focus background if
	 * an icon is being moved, and reapplies the focus index to the changed row.
	 */
	class AppUninstallReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName = intent.getStringExtra(Config.IntentKey.PACKAGE_NAME);
			if(null!=packageName){
				mCvm.removeAppInfoByPackageName(packageName);
				if(mCvm.getIfIconMove()){
					mCvm.changeFocusViewBg();
				}
				mCvm.setFoucsIndex(mCvm.getFocusIndex());
			}
		}
	}
	
	class AppInstallReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName = intent.getStringExtra(Config.IntentKey.PACKAGE_NAME);
			if(null!=packageName){
				AppInfoModel model = PackageUtils.getAppInfoModelByPackageName(MainActivity.this, packageName);
				// contains relies on AppInfoModel's equals, so a slot is refreshed only when the
				// row already holds an equal model. Installed apps that are not in the row are
				// left out.
				if(mCvm.getAppInfoList().contains(model)){
					mCvm.refreshItemView(model);
					if(mCvm.getIfIconMove()){
						mCvm.changeFocusViewBg();
					}
					mCvm.setFoucsIndex(mCvm.getFocusIndex());
				}
			}
		}
	}
	
	
	class AppChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction().equals(Config.Action.APP_CHANGE);
		}
	}
	
	/**
	 * Only a connected broadcast matters. The first one after start, or after an offline update
	 * check, schedules the launcher update check in one minute and the need-app check in five.
	 */
	class NetworkChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Config.Action.NETWORK_CHANGE)){
				if(isNetworkConnected(context)){
					mHandler.sendEmptyMessage(NETWORK_CHANGE);
					if(!ifFirstStart){
						ifFirstStart =true;
						
						setUpdateOwnTimter();
						setUpdateOtherTimter();
					}
				}
			}
		}
	}
	
	/**
	 * Returns true only when there is an active network and isAvailable reports it usable; with no
	 * active network the result is false.
	 */
	private boolean isNetworkConnected(Context ctx) {
		ConnectivityManager conManager=(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) { 
			 // 当前网络是连接的  
		     if (networkInfo.isAvailable()) {
		    	// 当前所连接的网络可用  
		         return true;  
		     }  
		} 
		return false;
	}
	
	
	
	class CenterViewOnKeyDownReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Config.Action.CENTERVIEW_ONKEY_DOWN)){
				mHandler.sendEmptyMessage(CENTER_VIEW_ON_KEY_DOWN);
			}
		}
		
	}
	

	/**
	 * Full-screen grid of all installed apps, built from the apps_activity layout and shown in a
	 * dialog. Inside this class, AppUninstallReceiver and AppInstallReceiver name its own nested
	 * receivers, which edit initLocalAppsList, not the activity's receivers that edit the center
	 * row.
	 */
	class DynamicAppView extends RelativeLayout {
		private RelativeLayout upTranslucentView;
		private RelativeLayout downView;
		public ImageView mAppfocusView;
		public AppListAdapter mAppListAdapter;
		// 所有的应用
		public GridView mAppsGridView;
		public RelativeLayout mainView;// 主体界面
		public AppUninstallReceiver mAppUninstallReceiver;
		public AppInstallReceiver mAppInstallReceiver;

		public DynamicAppView(Context context) {
			super(context);

			// The view is built before the receivers are registered, because those receivers call
			// mAppListAdapter.notifyDataSetChanged.
			initDynamicView();
			dynamicRegisterReceiver();
		}

		private void dynamicRegisterReceiver() {
			mAppUninstallReceiver = new AppUninstallReceiver(); // 删除应用的广播
			IntentFilter unInstallIntentFilter = new IntentFilter();
			unInstallIntentFilter.addAction(Config.Action.APP_UNINSTALL);
			MainActivity.this.registerReceiver(mAppUninstallReceiver,
					unInstallIntentFilter);

			mAppInstallReceiver = new AppInstallReceiver();
			IntentFilter installIntentFilter = new IntentFilter();
			installIntentFilter.addAction(Config.Action.APP_INSTALL);
			MainActivity.this.registerReceiver(mAppInstallReceiver,
					installIntentFilter);
		}

		/**
		 * Lays out a translucent top strip 80 scaled units high and, below it, a panel with a
		 * screen-scaled background. That panel holds the grid, with 20-unit margins on every side,
		 * and an empty-state text view. The adapter wraps initLocalAppsList itself, so list edits
		 * show after notifyDataSetChanged.
		 */
		private void initDynamicView() {

			mainView = new RelativeLayout(MainActivity.this.mContext);

			mainView = (RelativeLayout) LayoutInflater.from(
					MainActivity.this.mContext).inflate(R.layout.apps_activity,
					null);
			DimensionsComputerUtil.getInstance(MainActivity.this.mContext).getScreenHeight();
			RelativeLayout.LayoutParams mainLayoutLP = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				mainView.setLayoutParams(mainLayoutLP);  
			
				upTranslucentView = (RelativeLayout) mainView
						.findViewById(R.id.apps_view_up_translucent_view);
				RelativeLayout.LayoutParams upLayoutLP = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, DimensionsComputerUtil
								.getInstance(MainActivity.this.mContext)
								.getHeight(80));
				upTranslucentView.setLayoutParams(upLayoutLP);

				downView = (RelativeLayout) mainView
						.findViewById(R.id.apps_view_down_view);
				adapterBg(downView);
				RelativeLayout.LayoutParams downLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				downLayoutLP.addRule(RelativeLayout.BELOW,R.id.apps_view_up_translucent_view);
				downView.setLayoutParams(downLayoutLP);

			RelativeLayout.LayoutParams gridLp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			gridLp.topMargin = DimensionsComputerUtil.getInstance(
					MainActivity.this.mContext).getHeight(20);
			gridLp.bottomMargin = DimensionsComputerUtil.getInstance(
					MainActivity.this.mContext).getHeight(20);
			gridLp.leftMargin = DimensionsComputerUtil.getInstance(
					MainActivity.this.mContext).getWidth(20);
			gridLp.rightMargin = DimensionsComputerUtil.getInstance(
					MainActivity.this.mContext).getWidth(20);

			mAppsGridView = (GridView) mainView
					.findViewById(R.id.appsActivity_gridview);
			mAppListAdapter = new AppListAdapter(MainActivity.this.mContext,
					initLocalAppsList);
			 mAppsGridView.setAdapter(mAppListAdapter);
			 
			 TextView emptyview = new TextView(MainActivity.this.mContext);
			 emptyview.setText(getResources().getString(R.string.empty_textview));
			downView.addView(emptyview);
			mAppsGridView.setEmptyView(emptyview); 
						
			// Looked up on this view before mainView is added, so nothing is found yet.
			// initListener repeats the lookup once mainView is attached.
			mAppfocusView = (ImageView) findViewById(R.id.appsActivity_focusview);

			mAppsGridView.setLayoutParams(gridLp);

			
			this.addView(mainView, mainLayoutLP);
		}

		/**
		 * Removes the first entry with the uninstalled package. The break is needed because
		 * removing inside a for-each and then continuing would throw
		 * ConcurrentModificationException. Exceptions are swallowed.
		 */
		class AppUninstallReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					String packageName = intent.getStringExtra(Config.IntentKey.PACKAGE_NAME);

					if (null != packageName) {
						LogUtils.e("应用卸载...." + packageName);
						for (AppInfoModel inmodel : initLocalAppsList) {
							if (inmodel.getPackageOrAcitivityName().equals(
									packageName)) {
								initLocalAppsList.remove(inmodel);
								break;
							}
						}
						mAppListAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Adds the new app only if no entry already has that package name, so repeated install
		 * broadcasts do not create duplicates. The adapter is refreshed in either case.
		 */
		class AppInstallReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					String packageName = intent.getStringExtra(Config.IntentKey.PACKAGE_NAME);

					if (null != packageName) {
						LogUtils.e("应用安装...." + packageName);

						AppInfoModel addApp = PackageUtils
								.getAppInfoModelByPackageName(
										MainActivity.this.mContext, packageName);

						boolean ifAdd = true;
						for (AppInfoModel app : initLocalAppsList) {
							if (app.getPackageOrAcitivityName().equals(
									packageName)) {
								ifAdd = false;
							}
						}
						if (ifAdd) {
							initLocalAppsList.add(addApp);
						}

						mAppListAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
			}

		}

	}
	 /**
	  * Item clicks index initLocalAppsList directly, which works because it is the adapter's
	  * backing list, so positions line up. Selection records the position and moves the focus
	  * highlight onto the selected cell.
	  */
	 private void initListener() {
			if (dynamicAppView.mAppfocusView == null) {
				dynamicAppView.mAppfocusView = (ImageView) dynamicAppView.findViewById(R.id.appsActivity_focusview);
			}

			dynamicAppView.mAppsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					AppInfoModel item = initLocalAppsList.get(position);
					PackageUtils.openModel(mContext, item);
				}
			});
			dynamicAppView.mAppsGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int position, long arg3) {
							LogUtils.d("gridview  item...select");
							// Remembered so that focus returning to the grid can place the
							// highlight on the last selected cell.
							dynamicFocus_index = position;

						 getFocusMoveUtil().move(arg1, dynamicAppView.mAppfocusView, 0);
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
			
			dynamicAppView.mAppsGridView.setOnFocusChangeListener(new View.OnFocusChangeListener(){

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
							LogUtils.d("gridview  focus......"+dynamicFocus_index);
							
							if (dynamicAppView.mAppListAdapter != null) {
								// Refreshes the grid each time it gains focus, so install and
								// uninstall edits made meanwhile are shown.
								dynamicAppView.mAppListAdapter.notifyDataSetChanged();
							}
							
							// Clamps the remembered index to the last adapter position. With an
							// empty adapter it becomes -1. getChildAt indexes the grid's visible
							// child views, so the position is counted from the first visible one;
							// it returns null when out of range, so move may receive null.
							if (dynamicFocus_index > dynamicAppView.mAppListAdapter.getCount() - 1) {
								dynamicFocus_index = dynamicAppView.mAppListAdapter.getCount()- 1;
							}
							LogUtils.d("gridview  focus......"+dynamicFocus_index);

							LinearLayout ll = (LinearLayout)dynamicAppView.mAppsGridView.getChildAt(dynamicFocus_index - dynamicAppView.mAppsGridView.getFirstVisiblePosition());
						 getFocusMoveUtil().move(ll, dynamicAppView.mAppfocusView,  0);
					}
				}});

			dynamicAppView.mAppsGridView.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean result = false;
					// BACK closes the grid once, on key down, and resets the remembered index; it
					// is consumed, so the dialog waits for the close animation. SEARCH is consumed.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							MainActivity.this.mHandler.sendEmptyMessage(FINISH_VIEW);
							dynamicFocus_index = 0;
						}
						result = true;
					} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						LogUtils.e("点击搜索键..................");
						result = true;
					}				
					return result;
				}
			});

		}
	 /**
	  * Last selected grid position. It is kept across openings of the grid and reset to 0 only by
	  * BACK.
	  */
	 int dynamicFocus_index = 0;
	 
	 /**
	  * Starts the grid's exit animation and immediately broadcasts CLOSE_AD_TIME, so the center
	  * row slides back in while the grid slides out. The dialog is dismissed only when the
	  * animation ends, and dismissing it unregisters the grid's receivers.
	  */
	 private void finishDynamicView() {
		 Animation apps_view_dismiss_anim=android.view.animation.AnimationUtils.loadAnimation(this, R.anim.apps_out);
			
		 LogUtils.v("应用界面点击返回.....");
		 dynamicAppView.startAnimation(apps_view_dismiss_anim);
		 Intent myintent = new Intent(Config.Action.CLOSE_AD_TIME);
		 sendBroadcast(myintent);
		 apps_view_dismiss_anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					dynamicAppDialog.dismiss();
				}
			});
		}

	/**
	 * Shared lazily created instance behind getFocusMoveUtil.
	 */
	private static FocusMoveUtil fmu;
	private StartBarAnimReceiver startBarAnimReceiver;
	
	/**
	 * Acts only while ifAppsState is set. It focuses center child 1, which requires the row to
	 * have at least two children, clears the flag, and slides the row in. setFillAfter keeps the
	 * final frame after the animation ends.
	 */
	class StartBarAnimReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals(Config.Action.CLOSE_AD_TIME)){
				LogUtils.e("开始执行动画。。。。。");
				if(ifAppsState){
					mCvm.mMainView.getChildAt(1).requestFocus();
					ifAppsState = false;
					Animation center_bar_in_anim=android.view.animation.AnimationUtils.loadAnimation(MainActivity.this, R.anim.center_bar_in);
					center_bar_in_anim.setFillAfter(true); 
					mCenterView.startAnimation(center_bar_in_anim);
					mCenterView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Scales the background image vertically to the screen height, then tiles it on both axes. The
	 * ratio is rounded to three decimals with US symbols, so parsing always sees a '.' separator.
	 * Example: height 1080 over an image of 700 gives 1.542857, formatted as "1.543". If parsing
	 * fails, the scale stays 1.0 and the image is unscaled.
	 */
	private void  adapterBg(View view) {
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.apps_dialog_bg);
		Matrix matrix = new Matrix();
		DecimalFormat fnum  = new DecimalFormat("###.000", DecimalFormatSymbols.getInstance(Locale.US));
		
		float heightMatrix = 1.0f;
		try{
			heightMatrix = Float.parseFloat(fnum .format((float)DimensionsComputerUtil.getInstance(mContext).getScreenHeight() / (float)bitmap.getHeight()));
		}catch(Exception e){
			
		}
		matrix.postScale(1, heightMatrix);
		// The width factor is 1, so only the height changes; the final true argument filters the
		// scaled pixels.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
		
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true);
		
		view.setBackgroundDrawable(bd);
	}
}

/*
 * Drives the clock and the network-status icon in the top-right area of a layout passed in by the
 * caller. The constructor sizes and places that area and shows the current time once. Live updates
 * come only after registerReceiver, which registers one receiver under two filters: time changes
 * and connectivity changes. unRegisterReceiver unregisters that receiver once, which drops both
 * registrations.
 */
package com.prirofen.launcher.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirofen.launcher.Config;
import com.prirofen.launcher.R;
import com.prirofen.launcher.utils.DimensionsComputerUtil;
import com.prirofen.launcher.utils.NetUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TopViewManager {

	private TextView mTvTime;

	private ImageView mNetworkStatusImage;

	private Context mContext;

	private TimeAndNetworkChangeReceiver mTimeChangeReceiver;
	private SimpleDateFormat twentyFourFormat = new SimpleDateFormat("HH:mm");
	private RelativeLayout.LayoutParams mTopViewLp;
	private RelativeLayout mainView;

	public TopViewManager(Context ctx, View topView) {
		this.mContext = ctx;
		// The area is 219 by 80 scaled units, pinned to the parent's top right with a right margin
		// of 20.
		mTopViewLp = new RelativeLayout.LayoutParams(
				DimensionsComputerUtil.getInstance(mContext).getWidth(
						219),
				DimensionsComputerUtil.getInstance(mContext).getHeight(
						80));
		mTopViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mTopViewLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mTopViewLp.rightMargin = DimensionsComputerUtil.getInstance(mContext)
				.getWidth(20);
		// topView must contain top_main_view as a RelativeLayout, plus text_time and image_wifi.
		mainView = (RelativeLayout) topView.findViewById(R.id.top_main_view);
		mainView.setLayoutParams(mTopViewLp);
		
		mTvTime = (TextView) topView.findViewById(R.id.text_time);
		mNetworkStatusImage = (ImageView) topView.findViewById(R.id.image_wifi);
		mTvTime.setTextSize(DimensionsComputerUtil.getInstance(mContext)
				.getTextSize(29));
		mTvTime.setText(getSystemTime());
		mTvTime.setSingleLine();
	}

	/**
	 * 注册广播
	 */
	public void registerReceiver() {
		mTimeChangeReceiver = new TimeAndNetworkChangeReceiver();
		IntentFilter timeChangeFilter = new IntentFilter();
		timeChangeFilter.addAction(Intent.ACTION_TIME_CHANGED);
		// TIME_TICK comes once a minute and only to receivers registered in code, which is why
		// registration is done here.
		timeChangeFilter.addAction(Intent.ACTION_TIME_TICK);
		timeChangeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		mContext.registerReceiver(mTimeChangeReceiver, timeChangeFilter);
		
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The high priority matters only for ordered broadcasts, where it puts this receiver
		// early.
		networkFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		mContext.registerReceiver(mTimeChangeReceiver, networkFilter);
	}

	/**
	 * 注销广播
	 */
	public void unRegisterReceiver() {
		mContext.unregisterReceiver(mTimeChangeReceiver);
	}


	/**
	 * 获取系统时间
	 */
	public String getSystemTime() {
		// Shows 24-hour hours and minutes, e.g. 09:05. TIME_TICK arrives every minute, which keeps
		// the text current; the zone is read again so a TIMEZONE_CHANGED shows the new one.
		twentyFourFormat.setTimeZone(TimeZone.getDefault());
		return twentyFourFormat.format(new Date());
	}



	/**
	 * 接受系统时间变化广播，更新右上角时间
	 * 
	 */
	class TimeAndNetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_TIME_TICK.equals(action)
					|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)
					|| Intent.ACTION_TIME_CHANGED.equals(action)) {
				mTvTime.setText(getSystemTime());
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				boolean connected = NetUtil.isNetworkConnected(mContext);
				if (connected) {
					
					boolean isWifi = NetUtil.isWifi(mContext);
					if (isWifi) {
						mNetworkStatusImage
						.setBackgroundResource(R.drawable.wifi);
					} else {
						mNetworkStatusImage
						.setBackgroundResource(R.drawable.network_nn);
					}
					Intent networkChange = new Intent();
					networkChange.setAction(Config.Action.NETWORK_CHANGE);
					context.sendBroadcast(networkChange);
				}else{
					mNetworkStatusImage
					.setBackgroundResource(R.drawable.un);
				}
			}
		}

		/**
		 * Reads the "connection_method" system setting and returns 0 when the setting does not
		 * exist.
		 */
		public int getConnectionMethod() {
			int connectionMethod = 0;
			try {
				connectionMethod = Settings.System.getInt(
						mContext.getContentResolver(), "connection_method");
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			return connectionMethod;

		}
	}

}

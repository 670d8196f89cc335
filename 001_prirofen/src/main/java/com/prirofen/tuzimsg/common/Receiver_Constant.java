/*
 * Builds broadcast action names for the ad components. The two methods append the app package name
 * so each embedding app gets its own actions, while the image-clear action is one fixed string
 * that every package shares.
 */
package com.prirofen.tuzimsg.common;

import android.content.Context;

public class Receiver_Constant {

	//广告统计
	public static final String get_ACTION_AD_STATISTICS(Context context){
		return "com.prirofen.tuzimsg.ad2.ad.statistics."+context.getPackageName();
	}
	//下载应用接收广播
	public static final String get_ACTION_AD_DOWNLOAD_APP(Context context){
		return "com.prirofen.tuzimsg.ad2.ad.download.app."+context.getPackageName();
	}
	//删除广告相关图片广播
	public static final String broadcast_ad2_image_clear= "com.prirofen.tuzimsg.ad2.image.clear";
	
}

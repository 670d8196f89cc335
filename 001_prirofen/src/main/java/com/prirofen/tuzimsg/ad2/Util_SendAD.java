/*
 * Reports one ad event of the given type to the ad-stat API on a new background thread, so a
 * caller on the UI thread does not wait for the network. The reply is only logged.
 */
package com.prirofen.tuzimsg.ad2;

import com.prirofen.tuzimsg.util.HttpsUtils;
import com.prirofen.tuzimsg.util.Log;

public class Util_SendAD {

	public static void sendAd(final String id, final String pid, String type) {
		// The parameters, including ctime, are fixed at call time, before the thread starts.
		final String strArr[]=new String[]{
				"method="+Util_Constant.NET_API_AD_STAT,
				Util_Constant.NET_VERSION,
				"rid="+id,
				"space_id="+pid,
				"stype="+type,
				"ctime="+Util_DeviceInfo.getTime()
				};
		new Thread(){
			public void run(){
				try{
				HttpsUtils util = new HttpsUtils();
				String json = util.getJsonData(Util_Constant.NET_TOKEN, Util_Constant.NET_URL, strArr,
						Util_Constant.NET_REQUEST_POST);
				Log.i(json+"");
				}catch(Exception e){
					Log.e("Error Util_SendAD sendAd:"+e.toString());
				}
			}
		}.start();
		
	}
	
}

/*
 * Requests ad data from the ad server and stores the parsed result in the local ad database.
 * PushAdandCache calls PushAd, parses the reply with Util_Parser.pushParser, fills or empties the
 * DBHelper store, and then broadcasts a success or failure action. GetAdandCache does the same
 * through GetAd and startParser but sends no broadcast. Both request methods build an array of
 * "key=value" strings and post it through HttpsUtils with settings from Util_Constant, trying up
 * to three times while the reply is null. GetAd's array comes from DateBuilde, which adds device
 * and app details to the caller's parameters.
 */
package com.prirofen.tuzimsg.ad3;

import android.content.Context;
import android.content.Intent;

import com.prirofen.tuzimsg.util.HttpsUtils;
import com.prirofen.tuzimsg.util.Log;

import java.util.ArrayList;

/**
 * 获取广告
 */
public class Util_GetAd
{
	/**
	 * Success here means only that PushAd returned non-null text. A reply that parses to an empty
	 * list still counts as success and reaches insertofAll with no rows.
	 */
	public static void PushAdandCache(Context context ,String ad_id,String rid,String stype)
	{
		String result=PushAd(context, ad_id, rid, stype);
		DBHelper dbhelper=DBHelper.getInstance(context);
		boolean getadsuccess = false;
		if(result!=null)
		{
			getadsuccess = true;
			// pushParser returns null only for status "-1", so only that status wipes the cached
			// ads; a malformed reply gives an empty list instead.
			ArrayList<Ad3> datas=new Util_Parser().pushParser(result,context);
			if(datas!=null)
			{
				dbhelper.insertofAll(context,datas);
			}else
			{
				dbhelper.deleteAllDate();
			}			
		}
		
		Intent sendAdIntent = null;
		if (getadsuccess) {
			// The action is the package name followed by the constant, so each embedding app gets
			// its own success and failure actions.
			sendAdIntent = new Intent(context.getPackageName() + Ad3Service.GETADSUCCESSBROADCAST);
		}else{
			sendAdIntent = new Intent(context.getPackageName() + Ad3Service.GETADFAILBROADCAST);
		}
		
		context.sendBroadcast(sendAdIntent);
	}
	
	public static String PushAd(Context context ,String ad_id,String rid,String stype)
	{
		String ctime = "ctime="+Util_DeviceInfo.getTime();
		String app_versionName = "vname="+Util_DeviceInfo.getVersionName(context);
		String app_versionCode = "vcode="+Util_DeviceInfo.getVersionCode(context);
		String channel = "channel="+Util_DeviceInfo.getChannel(context);
		
		// The nine entries are filled by fixed index, so adding a parameter means enlarging the
		// array.
		String[] srcArray = new String[9];
		srcArray[0] = "method="+Util_Constant.NET_API_AD_ADPUT;
		srcArray[1] = "publish_id="+ad_id;
		srcArray[2] = "rid="+rid;
		srcArray[3] = "stype="+stype;
		srcArray[4] = ctime;
		srcArray[5] = app_versionName;
		srcArray[6] = app_versionCode;
		// NET_VERSION goes in as it stands, without the key prefix the other entries get.
		srcArray[7] = Util_Constant.NET_VERSION;
		srcArray[8] = channel;
		
		for (int i = 0; i < srcArray.length; i++) {
			Log.i("PushAd strArr:"+srcArray[i]);
		}
		
		String json = null;
		// At most three attempts are made, and only a null reply leads to another one. Because of
		// that, json is still null when an exception arrives, so the early return yields null.
		for (int i = 0; i < 3; i++) {
			try {
				json = new HttpsUtils().getJsonData(Util_Constant.NET_TOKEN, Util_Constant.NET_URL, srcArray, Util_Constant.NET_REQUEST_POST);
			} catch (Exception e) {
				Log.e("Error PushAd", "PushAd:"+e.toString());
				return json;
			}
			
			if (json != null) {
				break;
			}
		}
		
		Log.i("PushAd json:"+json);
		return json;
	}
	
	
	//获取服务器推荐的广告数据并缓存到数据库
	public static void GetAdandCache(Context context,String tid)
	{
		DBHelper dbhelper=DBHelper.getInstance(context);
		String result=GetAd(context,tid);
		if(result!=null)
		{
			// startParser also saves the reply's "rid" to shared preferences before it checks the
			// status.
			ArrayList<Ad3> datas=new Util_Parser().startParser(result,context);
			if(datas!=null)
			{
				dbhelper.insertofAll(context,datas);
			}else
			{
				dbhelper.deleteAllDate();
			}
		}
	}
	
	/*
	 * 获取广告
	 */
	public static String GetAd(Context context,String tid)
	{
		String[] param = {"tid="+tid};
		String[] srcArray = DateBuilde(context,param);
		
		for (String str : srcArray) {
			Log.i("getAd:"+str);
		}
		String json = null;
		// Same retry rule as PushAd, except that an exception breaks out and the null result is
		// still logged before it is returned.
		for (int i = 0; i < 3; i++) {
			try {
				json = new HttpsUtils().getJsonData(Util_Constant.NET_TOKEN, Util_Constant.NET_URL, srcArray, Util_Constant.NET_REQUEST_POST);
				if (json != null) {
					break;
				}
			} catch (Exception e) {
				Log.e("Error Util_GetAd", "GetAd:"+e.toString());
				break;
			}
		}
		
		Log.i("GetAd json:"+json);
		
		return json;
	}
	
	
	/**
	 * The caller's strings are joined with no separator into the last entry. For {"tid=5"}, entry
	 * 16 is "tid=5", but {"a=1","b=2"} would become "a=1b=2".
	 */
	private static String[] DateBuilde(Context context,String[] strings)
	{
		String platform = "mac="+Util_DeviceInfo.getMac(context);
		String app_package = "package="+Util_DeviceInfo.getPackageName(context);
    	String app_versionName = "vname="+Util_DeviceInfo.getVersionName(context);
    	String app_versionCode = "vcode="+Util_DeviceInfo.getVersionCode(context);
    	String platforms = "platform="+Util_DeviceInfo.getPlatform();
    	String osversion = "osver="+Util_DeviceInfo.getOSVersion(context);
    	String resolution = "resolution="+Util_DeviceInfo.getResolution(context);
    	String devicename = "devicename="+Util_DeviceInfo.getDeviceName();
    	String deviceid = "deviceid="+Util_DeviceInfo.getDeviceId(context);
    	String modulename = "modulename="+Util_DeviceInfo.getDeviceModel(context);
    	String ctime = "ctime="+Util_DeviceInfo.getTime();
    	String network = "network="+Util_DeviceInfo.getNetworkType(context);
    	String device = "device="+Util_DeviceInfo.getDeviceName();
    	String channel = "channel="+Util_DeviceInfo.getChannel(context);
    	
    	String param = new String();
    	for (int i = 0; i < strings.length; i++) {
			param = param+strings[i];
		}
    	
    	// There are seventeen fixed slots, with the method name first and the joined caller
    	// parameters last.
    	String[] srcArray = new String[17];
    	srcArray[0] = "method="+Util_Constant.NET_API_AD_ADGET;
		srcArray[1] = Util_Constant.NET_VERSION;
		srcArray[2] = platform;
		srcArray[3] = app_package;
		srcArray[4] = app_versionName;
		srcArray[5] = app_versionCode;
		srcArray[6] = platforms;
		srcArray[7] = osversion;
		srcArray[8] = resolution;
		srcArray[9] = devicename;
		srcArray[10] = deviceid;
		srcArray[11] = modulename;
		srcArray[12] = ctime;
		srcArray[13] = network;
		srcArray[14] = device;
		srcArray[15] = channel;
		srcArray[16] = param;
		
		return srcArray;
	}

}

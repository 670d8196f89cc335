/*
 * Turns the ad server's JSON reply into a list of Ad3 objects and works out where each ad's file
 * lives locally. startParser expects "data" to be an array of arrays of ad objects, and it stores
 * "rid" in the Ad3Service preferences. pushParser expects "data" to be a flat array of ad objects.
 * Each parser returns the list for status "1", null for "-1" and an empty list for any other
 * status. After a JSON error it returns whatever ads were added before the error. Each ad's
 * content path is getPath applied to the last URL segment, and its image name comes from
 * getImageName on that path.
 */
package com.prirofen.tuzimsg.ad3;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirofen.tuzimsg.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util_Parser {
		   
	
	public ArrayList<Ad3> startParser(String retString,Context mContext)
	{
		ArrayList<Ad3> datas=new  ArrayList<Ad3>();
		try {
			JSONObject jb = new JSONObject(retString);					
			
			/* 服务器返回的结果解析 */
			String status = jb.getString("status");
			// getString throws when "rid" is absent, so such a reply ends in the catch block and
			// returns an empty list even if the status is "1".
			String rid = jb.getString("rid");
			if (rid != null) {
				SharedPreferences ad_sharep=mContext.getSharedPreferences(Ad3Service.sharep, Context.MODE_PRIVATE);
				SharedPreferences.Editor ad_shareEditor=ad_sharep.edit();
				ad_shareEditor.putString("rid", rid);
				ad_shareEditor.commit();
			}
			
			if("1".equals(status))
			{
			JSONArray ja=jb.getJSONArray("data");
			for (int i = 0; i <ja.length(); i++) {
				JSONArray jaa=ja.getJSONArray(i);
				
				for (int j = 0; j < jaa.length(); j++) {
					// Every inner element must be a JSON object; anything else throws
					// ClassCastException, which the catch block below absorbs.
					JSONObject jbb=(JSONObject) jaa.get(j);
					Ad3 ad=new Ad3();
					ad.setPosition_id(jbb.getString("space_id"));
					ad.setAd_id(jbb.getString("id"));
					ad.setType(jbb.getString("a_t"));
					ad.setAd_contant_url(jbb.getString("a_d"));
					ad.setShow_time(jbb.getString("show_time_max"));
					ad.setShow_min_time(jbb.getString("show_time_min"));
					ad.setEndtime(jbb.getString("ad_endtime"));
					ad.setMd5(jbb.getString("md5"));
					ad.setAd_contant(jbb.getString("a_c"));
					//存储文件路径
					ad.setAd_contant_path(getPath(mContext,getzipName(ad.getAd_contant_url())));
					ad.setAd_img_name(getImageName(ad.getAd_contant_path()));
					Log.i("startParser ad3:"+ad.toString());
					
					datas.add(ad);
				}
			}
			}else if ("-1".equals(status)) {
				datas=null;
			}
		} catch (Exception e) {
			Log.e("startParser Error:"+e.toString());
		}
		
		return datas;


	}
	
	public  ArrayList<Ad3> pushParser(String retString,Context mContext)
	{
		ArrayList<Ad3> datas=new  ArrayList<Ad3>();
		try {
			JSONObject jb = new JSONObject(retString);					
			
			/* 服务器返回的结果解析 */
			String status = jb.getString("status");		
			
			if("1".equals(status))
			{
			JSONArray ja=jb.getJSONArray("data");
			for (int i = 0; i <ja.length(); i++) {
				JSONObject jbb=ja.getJSONObject(i);
				Ad3 ad=new Ad3();
				ad.setPosition_id(jbb.getString("space_id"));
				ad.setAd_id(jbb.getString("id"));
				ad.setType(jbb.getString("a_t"));
				ad.setAd_contant_url(jbb.getString("a_d"));
				ad.setAd_contant(jbb.getString("a_c"));
				ad.setShow_time(jbb.getString("show_time_max"));
				ad.setShow_min_time(jbb.getString("show_time_min"));
				ad.setEndtime(jbb.getString("ad_endtime"));
				ad.setMd5(jbb.getString("md5"));
				ad.setAd_contant_path(getPath(mContext,getzipName(ad.getAd_contant_url())));
				ad.setAd_img_name(getImageName(ad.getAd_contant_path()));
				Log.w("pushParser ad3:"+ad.toString());
				datas.add(ad);
			}
			}else if ("-1".equals(status)) {
				datas=null;
			}
		} catch (Exception e) {
			Log.e("pushParser Error:"+e.toString());
		}
		
		return datas;
	}
	
	public String getPath(Context context,String name)
	{
		// For package "com.x" and name "a.zip", the result is
		// "data/data/com.x/tuzimsg/adcache/a.zip".
		String path="data/data/"+context.getPackageName()+"/tuzimsg/adcache/"+name;
		
    	return path;
	}
	
	public String getzipName(String ad_url)
	{
		String ad_name=null;
		String names[]= ad_url.split("/");
		if (names != null) {
			int s = names.length;
			ad_name=names[s-1];
		}
		return ad_name;
	}
	
	public String getImageName(String zipPath)
	{
		
		
		String parent="";
		String name="";
		
		String path[] = zipPath.split("/");
		for (int i = 0; i < path.length; i++) {
			if (i < path.length-1) {
				parent += path[i]+"/";
			}else {
				name = path[i];
			}
		}
		
		// "data/data/com.x/tuzimsg/adcache/ad.zip" becomes ".../adcache/imagead.zip", and cutting
		// the last four characters gives ".../adcache/imagead". This assumes a four-character
		// extension such as ".zip".
		name = parent+"image"+name;
		return name.substring(0, name.length()-4);
	}
	/**
	 * Description：判断数据请求是否成功
	 * <br>
	 * <br/>return {"","请求成功"}:成功 否则请求失败
	 */
	private String[] IsRequest(String retString)
	{
		String[] data = new String[2];
		try {
			JSONObject jb = new JSONObject(retString);
			data[0] = jb.getString("status");
			
			// Status "0" looks up error_no in ERROR_CODE and takes the message at the same index
			// in ERROR_MSG. With no match, data[1] stays null.
			if (data[0].equals("0")) {
				String error_no = jb.getString("error_no");
				String error_msg = jb.getString("error_msg");
				
				for (int i = 0; i < Util_Constant.ERROR_CODE.length; i++) {
					if (Util_Constant.ERROR_CODE[i].equals(error_no)) {
						data[1] = Util_Constant.ERROR_MSG[i];
						break;
					}
				}
				
			}else {
				data[1] = Util_Constant.INFO_REQUEST_SUCCESS;
			}
			
			Log.i("Util_Parser", "Request ad :"+data[1]);
			return data;
		} catch (Exception e) {
			Log.e("Error Util_Parser", "IsRequest:"+e.toString());
		}
		// Null is returned only when the reply cannot be parsed or a required key is missing.
		return null;
	}

}

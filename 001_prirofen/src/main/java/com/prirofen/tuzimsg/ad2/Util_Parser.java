/*
 * Turns an ad-request JSON reply into an Advert2 object. IsRequest first reads the top-level
 * "status". For status "0" it maps "error_no" to a message through Util_Constant's ERROR_CODE and
 * ERROR_MSG arrays. parser builds an ad only when that status is "1", taking the id, type, content
 * list and click action and content from the nested "data" object. Exceptions are logged, not
 * thrown.
 */
package com.prirofen.tuzimsg.ad2;

import com.prirofen.tuzimsg.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util_Parser {

	
	/**
	 * Returns null for a null reply, for a reply whose status cannot be read, and for any status
	 * other than "1", including error replies with "0".
	 */
	public Advert2 parser(String json) {
		Advert2 advert=null;
		if (json != null) {
			String re[]=IsRequest(json);
			if(re!=null){
			if ("1".equals(re[0])) {
				try {
					// The ad is created before any data field is read, so an exception on a later
					// key returns an object holding only the fields set so far.
					advert=new Advert2();
					
					JSONObject jb = new JSONObject(json);
					JSONObject data=jb.getJSONObject("data");
					
					advert.setId(data.getString("rid"));
					advert.setType(data.getString("a_t"));
					
					// For the video type "a_d" is a JSON array of URLs, added in order. For any
					// other type it is one string, so the content list then has one entry.
					if(Util_Constant.PARSER_VIDEO.equals(advert.getType())){
					JSONArray ja=data.getJSONArray("a_d");
					for(int i=0;i<ja.length();i++){
						advert.addCList(ja.getString(i));
					}
					}else{
						advert.addCList(data.getString("a_d"));
					}
					
					advert.addCaAction(data.getString("c_t"));
					// "c_d" must be a JSON array here. Its strings are the click content that the
					// image view falls back to when it is not showing.
					JSONArray ja=data.getJSONArray("c_d");
					for(int i=0;i<ja.length();i++){
						advert.addCaContent(ja.getString(i));
					}
					
				
				} catch (Exception e) {
					Log.e("Error Util_Parser", "parser:"+e.toString());
				}
			}
			}
		} else {
			Log.i("Warning Util_Parser", "parser  json is null");
		}
		return advert;
	}

	/**
	 * @param json
	 * @return msg[0] is the status of the ad request ; msg[1] is info for ad
	 */
	private static String[] IsRequest(String json) {
		// msg[1] stays null when status is "0" and error_no matches no entry of ERROR_CODE. Any
		// status other than "0" gets the success text, though parser accepts only "1".
		String[] msg=new String[2];
		
		try {
			JSONObject jb = new JSONObject(json);
			String status = jb.getString("status");
			msg[0]=status;
			if (status.equals("0")) {
				String error_no = jb.getString("error_no");
				String error_msg = jb.getString("error_msg");

				// ERROR_CODE and ERROR_MSG are read as parallel arrays, and the first matching
				// index wins.
				for (int i = 0; i < Util_Constant.ERROR_CODE.length; i++) {
					if (Util_Constant.ERROR_CODE[i].equals(error_no)) {
						error_msg = Util_Constant.ERROR_MSG[i];
						msg[1]=error_msg;
						break;
					}
				}
			} else {
				String info = Util_Constant.INFO_REQUEST_SUCCESS;
				
				msg[1]= info;

			}
			Log.i("Util_Parser", "Request ad :" + msg[1]);
		} catch (Exception e) {
			Log.e("Error Util_Parser", "IsRequest:"+e.toString());
			// null tells parser that the reply was not JSON with a readable "status".
			return null;
		}
		return msg;
	}

	
}

/*
 * Posts JSON reports to the statistics server as one form field over a fresh HTTP client each
 * time. The asynchronous sendData runs post on a new thread and hands a failed report to SaveInfo
 * for later. The synchronous sendData returns the result to the caller. post reports success only
 * on HTTP 200; any other status or an exception gives a false flag and no message.
 */
package com.prirofen.tuzimsg.st;

import android.content.Context;

import com.prirofen.tuzimsg.util.Log;

import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetworkUitlity {
	
	public void sendData(final String url,final JSONObject info,final String type,final Context context){
		new Thread(){
			@Override
			public void run() {
				MyMessage message = post(url,info.toString());
				if(!message.isFlag())
				{
					SaveInfo.getInstance().saveInfoToFile(type, info, context);
				}
				if("errorInfo".equals(type))
				{
					// Any error-type report ends the process after the attempt, whether or not it
					// was sent or saved.
					System.exit(0);
				}
				Log.i("NetWorkUitility sendData over");
			}
		}.start();
	}
	/**
	 * Blocks the calling thread until the post finishes.
	 */
	public MyMessage sendData(final String url,final String data) {
		MyMessage message = post(url,data);
		return message;
	}
	private MyMessage post(String url ,String data){
		Log.i("sendUrl:", ""+url);
		Log.i("sendContant:", ""+data);
		boolean flag = false;
		MyMessage message = new MyMessage();
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		try {
			// The whole payload becomes the value of one field, e.g. "content={...}", encoded in
			// UTF-8.
			StringEntity se = new StringEntity("content="+data,"UTF-8");
			se.setContentType("application/x-www-form-urlencoded");
			httppost.setEntity(se);
			HttpResponse response = httpclient.execute(httppost);
			int status = response.getStatusLine().getStatusCode();
			String returnXML = EntityUtils.toString(response.getEntity());
			// The response body is URL-decoded before it is stored as the message.
			String returnContent = URLDecoder.decode(returnXML);
			switch (status) {
			case 200:
				Log.i("sendResult:", "success");
				flag = true;
				message.setMsg(returnContent);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			flag = false;
			Log.e("NetWorkUitilit Post Error:", ""+e.toString());
		}
		// The client is built per call, so its connections are released here on both success and
		// failure.
		httpclient.getConnectionManager().shutdown();
		message.setFlag(flag);
		return message;
	}
}

/*
 * Fetches URL content by HTTP GET with Apache HttpClient and reads a stream into a byte array.
 * getInputStream tries getResponse up to three times and returns the entity stream of the last
 * response. readInputStream drains and closes the stream it is given.
 */
package com.prirofen.lib.io;

import com.prirofen.lib.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SteamUtil {
	public static final String mTAG = SteamUtil.class.getSimpleName();
	
	public static InputStream getInputStream(String actionUrl) throws Exception {
		InputStream mInputStream = null;
		HttpResponse response = null;
		final int maxCount = 3;
		HttpEntity tmpEntity = null;
		// Stops at the first 200 status. A null response, as for a null or empty URL, uses up an
		// attempt, and an exception from execute ends the loop and reaches the caller.
		for(int i = 0; i < maxCount; i++){
			response = getResponse(actionUrl);
			if(response == null){
				continue;
			}
			int status = response.getStatusLine().getStatusCode();
			if(status == 200){
				break;
			}
		}
		// If no attempt got 200, the last response's body is still returned; null comes back only
		// without a response or an entity.
		if(response != null){
			tmpEntity = response.getEntity();
			if(tmpEntity != null){
				mInputStream = tmpEntity.getContent();
			}
		}
		return mInputStream;
	}
	
	
	/**
	 * 发送get请求到服务器，获取response对象
	 * @param url 请求的url
	 * @return url为空时返回空，否则返回response对象
	 */
	public static HttpResponse getResponse(String url) throws Exception {
		HttpResponse response = null;
		if(url == null || url.length() <= 0){
			return response;
		}
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(url);
		response = httpClient.execute(getRequest);
		return response;
	}
	
	/**
	 * 网络请求返回的输入流读取成byte数组
	 * @param in 网络链接返回的内容
	 * @return 内容的byte数组
	 */
	public static byte[] readInputStream(InputStream in) {
		byte[] data = null;
		if(in != null){
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int len = 0;
			byte[] temp = new byte[1024];
			try {
				// Copies in 1 KB chunks until read returns 0 or -1.
				while ((len = in.read(temp)) > 0) {
					out.write(temp, 0, len);
				}
			}catch(OutOfMemoryError e0) {
				// keep whatever has been read so far
			}catch (IOException e) {
				e.printStackTrace();
			}finally {
				if(in != null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					data = out.toByteArray();
					if(out != null){
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Logs whole kilobytes rounded down, so 2500 bytes logs 2.
			int size = data.length/1024;
			Log.e(mTAG, "data size:"+size);
		}
		return data;
	}
	
}

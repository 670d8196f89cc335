/*
 * Fetches URLs with the Apache HttpClient and hands back the response body as a stream or as
 * bytes. getIOStream calls getResponse, which builds a new DefaultHttpClient request on every
 * attempt, and returns a stream only for a 200 answer. readInputStream drains any stream into a
 * byte array and closes it.
 */
package com.prirofen.tuzimsg.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StreamUtil {

	public static HttpResponse getResponse(String urlpath) throws Exception {
		HttpGet httpRequest = new HttpGet(urlpath);
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		return httpResponse;
	}

	public static InputStream getIOStream(String urlpath) throws Exception {
		HttpResponse response = getResponse(urlpath);
		// At most four requests are made: the first plus three retries. Example: answers of 500,
		// 500 and 200 break the loop on the third request.
		int retry =0;
		// Each retry asks again; after three, anything but 200 is an error, not a download.
		while (retry < 3) {
			if (response == null) {
				retry++;
				response = getResponse(urlpath);
				continue;
			}
			int stateCode = response.getStatusLine().getStatusCode();
			if (stateCode == HttpStatus.SC_OK)
				break;
			retry++;
			response = getResponse(urlpath);
		}
		if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			throw new Exception("no 200 answer from " + urlpath);
		HttpEntity entity = response.getEntity();
		// The caller owns the returned stream and must close it.
		InputStream is = entity.getContent();
		return is;
	}

	public static byte[] readInputStream(InputStream in) {
		if (in == null)
			return null;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		byte[] data = null;
		try {
			int len;
			// A read error ends the loop but still returns the bytes gathered so far.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				data = out.toByteArray();
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {

			}
		}
		return data;
	}

}

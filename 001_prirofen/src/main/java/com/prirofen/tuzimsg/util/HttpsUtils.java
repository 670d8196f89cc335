/*
 * Sends HTTPS GET or POST requests that carry an oauth_token and returns the response body as
 * text. The public getJsonData builds the query or form string. The private overload opens the
 * connection, sends any body, and reads the whole reply together with its status code. The public
 * method then keeps the body only for status 200 and otherwise logs the code and returns null.
 */
package com.prirofen.tuzimsg.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpsUtils {

	public HttpsUtils() {
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			// 使用系统默认的证书校验
			sslContext.init(null, null, new java.security.SecureRandom());
		} catch (GeneralSecurityException e) {
		}
		if (sslContext != null) {
			// setDefaultSSLSocketFactory is static, so this factory applies to every
			// HttpsURLConnection created afterwards in the process, not just to this object's
			// requests.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
					.getSocketFactory());
		}
	}

	public String getJsonData(String Token, String strURL, String[] strArr,
			String cmd) throws Exception {
		String strParam = null;
		String[] str_sum;

		// cmd must match "GET" or "POST" exactly. The strArr entries are appended as given, so
		// each must already be an encoded key=value pair. Example: token t with {"a=1"} gives
		// url?oauth_token=t&a=1.
		if (cmd.equals("GET")) {
			strURL = strURL + "?oauth_token=" + Token;
			if (strArr != null) {
				for (int i = 0; i < strArr.length; i++)
					strURL = strURL + "&" + strArr[i];
			}
		} else if (cmd.equals("POST")) {
			strParam = "oauth_token=" + Token;
			if (strArr != null) {
				for (int i = 0; i < strArr.length; i++)
					strParam = strParam + "&" + strArr[i];
			}
		}
		str_sum = getJsonData(strURL, strParam, cmd);
		String jsonStr = null;
		// Only status 200 yields the body. Any other code, such as 201 or 404, returns null.
		if (Integer.parseInt(str_sum[0]) == HttpsURLConnection.HTTP_OK) {
			jsonStr = str_sum[1];
		} else {
			Log.e("HttpsUtils getJsonData httpCode:"+str_sum[0]);
		}
		return jsonStr;
	}

	private String[] getJsonData(String urlPath, String Args, String cmd)
			throws Exception {
		int ReCode;// 返回码
		StringBuffer json = new StringBuffer();
		URL url;
		DataOutputStream osw;
		BufferedReader in;
		// POST请求
		HttpsURLConnection urlCon = null;

		if (cmd.equals("POST")) {
			url = new URL(urlPath);
			urlCon = (HttpsURLConnection) url.openConnection();

			urlCon.setReadTimeout(20000);
			urlCon.setConnectTimeout(10000);
			urlCon.setDoOutput(true);
			urlCon.setDoInput(true);

			urlCon.setRequestMethod("POST");
			urlCon.setUseCaches(false);
			osw = new DataOutputStream(urlCon.getOutputStream());
			osw.writeBytes(Args);
			osw.flush();
			osw.close();
		}
		// GET请求
		else if (cmd.equals("GET")) {
			url = new URL(urlPath);
			urlCon = (HttpsURLConnection) url.openConnection();

			urlCon.setReadTimeout(20000);
			urlCon.setConnectTimeout(5000);

			// No body: with output on, the connection would send a POST.
			urlCon.setDoOutput(false);
			urlCon.setDoInput(true);
		}

		ReCode = urlCon.getResponseCode();
		// Only an error status has an error stream; any other body is the input stream.
		if (ReCode >= 400) {
			in = new BufferedReader(new InputStreamReader(urlCon
					.getErrorStream(), "UTF-8"));
		} else {
			in = new BufferedReader(new InputStreamReader(urlCon
					.getInputStream(), "UTF-8"));
		}

		String line = "";
		// readLine strips line breaks, so a multi-line body comes back joined without them.
		while (null != (line = in.readLine())) {
			json.append(line);
		}
		if (urlCon != null) {
			urlCon.disconnect(); // 将Http连接关闭掉
		}
		in.close();
		String[] strArry = new String[2];
		// Index 0 holds the status code as text and index 1 the body. The public overload parses
		// index 0 back to an int.
		strArry[0] = String.valueOf(ReCode);
		strArry[1] = json.toString();
		return strArry;
	}
}

/*
 * Sends HTTPS requests and reads the response body back as one string, with its lines joined
 * without separators. retrieveRequestToken always POSTs; getJsonDataFromServer and the
 * three-argument getJsonData POST or GET according to cmd. The first two store the status code and
 * body in the static fields PunicaOauth.RECODE and PunicaOauth.JOSANDATA, while getJsonData
 * returns them as a two-element array. The four-argument getJsonData adds an oauth_token and
 * key=value pairs to the query or body, and returns the body only for status 200.
 */
package com.prirofen.lib.network;

import android.content.Context;

import com.prirofen.lib.network.oauth.PunicaOauth;
import com.prirofen.lib.utils.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;

public class HttpsUtils {

	private static final String mTAG = "HttpUtils";
	Context mcontext;

	public HttpsUtils(Context context) {
		mcontext = context;
	}

	/**
	 * 
	 * 发送数据返回令牌, 结果保存在PunicaOauth.RECODE和PunicaOauth.JOSANDATA中
	 * 
	 * @param urlPath
	 *            请求的地址
	 * @param content
	 *            发送的字符串数据
	 * 
	 */
	public void retrieveRequestToken(String urlPath, String content)
			throws IOException, JSONException {

		StringBuffer json = new StringBuffer();
		HttpsURLConnection urlCon = null;
		DataOutputStream osw = null;
		// A URL that is not HTTPS makes the cast to HttpsURLConnection throw ClassCastException.
		URL url = new URL(urlPath);
		String request_content = "";// 返回的JSON数据
		urlCon = (HttpsURLConnection) url.openConnection();
		// Waits up to 5 s to connect and 20 s between reads; exceeding either throws
		// SocketTimeoutException to the caller.
		urlCon.setReadTimeout(20000);
		urlCon.setConnectTimeout(5000);
		urlCon.setDoOutput(true);
		urlCon.setDoInput(true);
		urlCon.setRequestMethod("POST");
		urlCon.setUseCaches(false);
		osw = new DataOutputStream(urlCon.getOutputStream());

		// writeBytes sends only the low byte of each char, so content must already be ASCII, such
		// as URL-encoded form data.
		osw.writeBytes(content);
		osw.flush();
		osw.close();
		int ReCode = urlCon.getResponseCode();

		String line;
		BufferedReader in = null;
		// An error response is read from the error stream so the server's error body is still
		// captured; only an error status has one.
		if (ReCode >= 400) {
			in = new BufferedReader(new InputStreamReader(
					urlCon.getErrorStream()));
		} else {
			in = new BufferedReader(
					new InputStreamReader(urlCon.getInputStream()));
		}
		// No charset is given here, so the body is decoded with the platform default, while the
		// other methods use UTF-8.
		while ((line = in.readLine()) != null) {
			// readLine strips line breaks, so a multi-line body arrives joined into one line.
			json.append(line);
		}

		if (urlCon != null)
			urlCon.disconnect();
		in.close();
		request_content = json.toString();
		// Results go to shared static fields, not a return value; callers must read them before
		// the next call, from any thread, replaces them.
		PunicaOauth.RECODE = ReCode;
		PunicaOauth.JOSANDATA = request_content;
	}

	/**
	 * 
	 * 发送数据获取json数据, 结果保存在PunicaOauth.RECODE和PunicaOauth.JOSANDATA中
	 * 
	 * @param urlPath
	 *            请求的地址
	 * @param Args
	 *            参数
	 * @param cmd
	 *            请求命令
	 */
	public void getJsonDataFromServer(String urlPath, String Args, String cmd) throws Exception {
		StringBuffer json = new StringBuffer();
		HttpsURLConnection urlCon = null;
		DataOutputStream osw = null;
		URL url = null;
		String request_content = "";// 返回的JSON数据
		Log.i("http", "发送请求 cmd is " + cmd);
		// cmd is matched case-sensitively; any value other than POST or GET leaves urlCon null,
		// and getResponseCode then throws NullPointerException.
		if (cmd.equals("POST")) {
			url = new URL(urlPath);
			urlCon = (HttpsURLConnection) url.openConnection();
			urlCon.setReadTimeout(20000);
			urlCon.setConnectTimeout(5000);
			urlCon.setDoOutput(true);
			urlCon.setDoInput(true);
			urlCon.setRequestMethod("POST");
			urlCon.setUseCaches(false);
			osw = new DataOutputStream(urlCon.getOutputStream());
			osw.writeBytes(Args);
			osw.flush();
			osw.close();
		} else if (cmd.equals("GET")) {
			url = new URL(urlPath);
			urlCon = (HttpsURLConnection) url.openConnection();
			urlCon.setReadTimeout(20000);
			urlCon.setConnectTimeout(5000);
			// No body: with output on, the connection would send a POST.
			urlCon.setDoOutput(false);
			urlCon.setDoInput(true);
		}

		int ReCode = urlCon.getResponseCode();

		String line;
		BufferedReader in = null;
		if (ReCode >= 400) {
			in = new BufferedReader(new InputStreamReader(
					urlCon.getErrorStream(), "UTF-8"));
		}else{
			in = new BufferedReader(new InputStreamReader(
					urlCon.getInputStream(), "UTF-8"));
		}
		while ((line = in.readLine()) != null) {
			json.append(line);
		}
		if (urlCon != null)
			urlCon.disconnect();
		in.close();
		request_content = json.toString();
		PunicaOauth.RECODE = ReCode;
		PunicaOauth.JOSANDATA = request_content;
	}
	public String getJsonData(String Token, String strURL, String[] strArr,
			String cmd) throws Exception {

		String Args = null;
		if (cmd.equals("GET")) {
			// Example: Token T and strArr {"a=1", "b=2"} give strURL + "?oauth_token=T&a=1&b=2";
			// entries are appended as given, so each must already be an encoded key=value pair.
			strURL = strURL + "?oauth_token=" + Token;
			if (strArr != null) {
				for (int i = 0; i < strArr.length; i++) {
					strURL = strURL + "&" + strArr[i];
				}
			}
		} else if (cmd.equals("POST")) {
			// For POST the same pairs form the body, such as oauth_token=T&a=1, and the URL is
			// left unchanged.
			Args = "oauth_token=" + Token;
			if (strArr != null) {
				for (int i = 0; i < strArr.length; i++) {
					Args = Args + "&" + strArr[i];
				}
			}
		}
		String[] strArry = getJsonData(strURL, Args, cmd);
		// The status comes back as text and is parsed again; every status but 200, including other
		// 2xx codes, yields null.
		if (Integer.parseInt(strArry[0]) == HttpsURLConnection.HTTP_OK) {
			return strArry[1];
		} else {
			return null;
		}

	}
	/**
	 * 
	 * 发送数据获取json数据
	 * 
	 * @param urlPath
	 *            请求的地址
	 * @param Args
	 *            参数
	 * @param cmd
	 *            请求命令
	 * @return 返回码和JSON数据
	 */
	public String[] getJsonData(String urlPath, String Args, String cmd) throws Exception {
		StringBuffer json = new StringBuffer();
		HttpsURLConnection urlCon = null;
		DataOutputStream osw = null;
		URL url = null;
		String request_content = "";// 返回的JSON数据
		Log.i("http", "发送请求 cmd is " + cmd);
		if (cmd.equals("POST")) {
			url = new URL(urlPath);
			urlCon = (HttpsURLConnection) url.openConnection();
			// The POST read timeout here is 10 s, half that of the GET branch and the other
			// methods.
			urlCon.setReadTimeout(10000);
			urlCon.setConnectTimeout(5000);
			urlCon.setDoOutput(true);
			urlCon.setDoInput(true);
			urlCon.setRequestMethod("POST");
			urlCon.setUseCaches(false);
			osw = new DataOutputStream(urlCon.getOutputStream());
			osw.writeBytes(Args);
			osw.flush();
			osw.close();
		} else if (cmd.equals("GET")) {
			url = new URL(urlPath);
			urlCon = (HttpsURLConnection) url.openConnection();
			urlCon.setReadTimeout(20000);
			urlCon.setConnectTimeout(5000);
			// No body: with output on, the connection would send a POST.
			urlCon.setDoOutput(false);
			urlCon.setDoInput(true);
		}

		int ReCode = urlCon.getResponseCode();

		String line;
		BufferedReader in = null;
		if (ReCode >= 400) {
			in = new BufferedReader(new InputStreamReader(
					urlCon.getErrorStream(), "UTF-8"));
		}else{
			in = new BufferedReader(new InputStreamReader(
					urlCon.getInputStream(), "UTF-8"));
		}
		int length = 0;
		while ((line = in.readLine()) != null) {
			json.append(line);
			length = json.toString().getBytes().length;
		}
		if (urlCon != null)
			urlCon.disconnect();
		in.close();
		request_content = json.toString();
		// Index 0 holds the status code as a decimal string and index 1 the body, which for an
		// error status is the text of the error stream.
		String[] strArry = new String[2];
		strArry[0] = String.valueOf(ReCode);
		strArry[1] = request_content;

		return strArry;
	}

}

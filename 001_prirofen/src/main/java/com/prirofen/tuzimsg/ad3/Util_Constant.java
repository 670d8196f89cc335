/*
 * Holds the ad server's address, token, request method, version parameter and API method names
 * used by the ad requests.
 */
package com.prirofen.tuzimsg.ad3;

/**
 * 广告接口常量
 */
public class Util_Constant {
	public static final String NET_URL = "https://ad.tuzimsg.example/api";
	public static final String NET_TOKEN = "YOUR_AD_TOKEN";
	public static final String NET_REQUEST_POST = "POST";
	public static final String NET_VERSION = "version=3";

	public static final String NET_API_AD_ADGET = "ad.get";
	public static final String NET_API_AD_ADPUT = "ad.put";

	/**
	 * ERROR_CODE and ERROR_MSG are parallel arrays: the message at index i goes with the code at
	 * index i.
	 */
	public static final String[] ERROR_CODE = { "1001", "1002", "1003" };
	public static final String[] ERROR_MSG = { "token invalid", "parameter missing", "no ad for this space" };
	public static final String INFO_REQUEST_SUCCESS = "request success";
}

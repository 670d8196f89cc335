/*
 * Shared constants: report type tags, relative endpoint paths joined onto preUrl, a session gap in
 * milliseconds and a lock object.
 */
package com.prirofen.tuzimsg.st;

/**
 * 全局常量类
 */
public class Constants 
{
	public static final String TYPE_ACTIVITY = "activityInfo";
	public static final String TYPE_CLIENTDATA = "clientData";
	public static final String TYPE_ERROR = "errorInfo";
	/**
	 * These tags travel as "infotype" in each payload; NetworkUitlity compares the literal
	 * "errorInfo" against TYPE_ERROR's value.
	 */
	public static final String TYPE_EVENT = "eventInfo";
	
	public static final String clientDataUrl = "ums/postClientData";
	public static final String activityUrl = "ums/postActivityLog";
	public static final String errorUrl = "ums/postErrorLog";
	public static final String onlineConfigUrl = "ums/getOnlineConfiguration";
	public static final String updataUrl = "ums/getApplicationUpdate";
	public static final String eventUrl = "ums/postEvent";
	public static final String uploadUrl = "ums/uploadLog";
	
	
	/**
	 * 30000 ms, that is 30 seconds.
	 */
	public static long kContinueSessionMillis = 30000;
	
	/**
	 * Held while report-policy preferences are written, so concurrent writers do not interleave.
	 */
	public static final Object saveOnlineConfigMutex = new Object();
	
	/**
	 * Base prefix; every endpoint above is appended to it to form a full URL.
	 */
	public static String preUrl = "https://statsapi.example/api_1_0/data/upload/";
}

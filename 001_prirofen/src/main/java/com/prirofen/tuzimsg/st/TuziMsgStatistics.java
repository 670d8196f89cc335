/*
 * Singleton that gathers usage statistics for the app. Building it loads a native library and
 * starts one UpLoadInfo thread. onResume records a start time and a session id; onPause turns the
 * elapsed time into an activity report. SetTID stores the client id and at once sends a device
 * profile gathered from system services and native MAC lookups. Every report is posted directly
 * when the stored mode is 1 and a network exists, or saved through SaveInfo otherwise. Events go
 * to the shared OnEvent, which reads the TID back from this instance.
 */
package com.prirofen.tuzimsg.st;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.prirofen.tuzimsg.util.Log;
import com.prirofen.tuzimsg.util.MD5;

import java.util.Locale;

import org.json.JSONObject;

public class TuziMsgStatistics {
	/**
	 * Created lazily by getInstance; the context passed on the first call is kept for the
	 * instance's life.
	 */
	private static TuziMsgStatistics tuziMsg;
	//是否使用归属地查询服务
	private boolean mUseLocationService =true;
	
	private static int POSTCLIENTDATA=1;
	
	private SaveInfo saveInfo;
	
	/**
	 * Set by onResume and read by onPause; start and end are epoch milliseconds.
	 */
	private String start_millis = null;
	private long start=0;
	private String activityName = null;
	private String end_millis = null;
	private long end = 0;
	private String duration = null;
	//默认的发送模式
	private int defaultReportMode = 1;
	private NetworkUitlity netUtil;
	private Context context = null;
	private OnError onError;
	
	static {
		// Runs once at class load; the native methods below fail unless this library loads.
		System.loadLibrary("gethwaddr");
	}
	/**
	 * Each new instance starts its own upload thread, so one is started per construction.
	 */
	private TuziMsgStatistics(Context context){
		this.context = context;
		saveInfo = SaveInfo.getInstance();
		netUtil = new NetworkUitlity();
		onEvent = new OnEvent(netUtil, saveInfo);
		UpLoadInfo upLoadInfo = new UpLoadInfo(context);
		upLoadInfo.start();
	}
	
	/**
	 * Synchronized so concurrent first calls build only one instance.
	 */
	public static synchronized TuziMsgStatistics getInstance(Context context){
		if(tuziMsg==null){
			tuziMsg = new TuziMsgStatistics(context);
		}
		return tuziMsg;
	}
	/**
	 * Clears the static reference; the next getInstance builds a new instance and starts another
	 * upload thread.
	 */
	public void setnull(){
		tuziMsg = null;
	}
	public void OnError(){
		onError = new OnError(netUtil, saveInfo,context);
	}
	/**
	 * Set the TID before postClientData runs, since the profile embeds it.
	 */
	public void SetTID(String tid){
		this.tid = tid;
		postClientData();
	}
	public String getTID(){
		return tid;
	}
	/**
	 * 默认是使用归属地的服务
	 * @param AutoLocation ：{@code true} 则使用敏感数据的归属地服务，否则不适用
	 */
	public void setAutoLocation(boolean AutoLocation) {
		this.mUseLocationService = AutoLocation;
	}
    private native static String[] getDevName();
    private native static String getHWaddr(String devName);
    private native static String getRouteMAC();
    /**设置统计信息先保存到本地后发送到服务器，还是直接发送到服务器
     * @param reportModel ：发送模式，{@code 1} 直接发送，{@code 0} 先保存到本地
     */
    public void setDefaultReportPolicy(Context context,int reportModel) {
        // Only 0 and 1 are stored; any other value leaves both the field and the preference
        // unchanged.
        if ((reportModel == 0) || (reportModel == 1)) {
            this.defaultReportMode = reportModel;
            String str = context.getPackageName();
            // Preference file named per package, e.g. "ums_agent_online_setting_" plus the package
            // name, opened with mode 0 (private).
            SharedPreferences localSharedPreferences = context.getSharedPreferences("ums_agent_online_setting_" + str, 0);
            synchronized (Constants.saveOnlineConfigMutex) {
            	localSharedPreferences.edit().putInt("ums_local_report_policy", reportModel).commit();
			}
        } else {
        	
        }       
    }
	
	private String tid = "";
	private String appkey = "";
	private String session_id = null;
	/**
	 * Offline gives mode 0, online gives mode 1, so the policy follows connectivity at each
	 * resume.
	 */
	public void onResume()
	{
		if(!CommonUtil.isNetworkAvailable(context))
		{
			setDefaultReportPolicy(context, 0);
		}
		else
		{
			setDefaultReportPolicy(context, 1);
		}
		activityName = CommonUtil.getActivityName(context);
		// The session id is made once per instance and reused on every later resume.
		if(session_id==null)
		{
			session_id = generateSeesion();
		}
		start_millis = CommonUtil.getTime();
		start = System.currentTimeMillis();
	}
	private String generateSeesion(){
		String generateSessionID = "";
		String str = CommonUtil.getAppKey(context);
		// With no app key the session id is the empty string; otherwise it is the MD5 helper
		// applied to app key plus current time.
		if (str != null) {
			String localDate = CommonUtil.getTime();
			String sessionId = (new StringBuilder()).append(str).append(localDate).toString();
			generateSessionID = MD5.md5Appkey(sessionId);
		}
		return generateSessionID;
	}
	public void onPause()
	{
		end_millis = CommonUtil.getTime();
		end = System.currentTimeMillis();
		// Elapsed milliseconds, e.g. start 1000 and end 4000 give "3000"; onResume must run first
		// to set start.
		duration = (end-start)+"";
		appkey = CommonUtil.getAppKey(context);
		JSONObject obj = new JSONObject();
		try {
			obj.put("tid", tid);
			obj.put("infotype", Constants.TYPE_ACTIVITY);
			obj.put("session_id", session_id);
			obj.put("start_millis", start_millis);
			obj.put("end_millis", end_millis);
			obj.put("duration", duration);
			obj.put("version", CommonUtil.getVersion(context));
			obj.put("activities", activityName);
			obj.put("appkey",appkey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int mode = CommonUtil.getReportPolicyMode(context);
		boolean isnet = CommonUtil.isNetworkAvailable(context);
		if(1==mode&&isnet)
		{
			String activityUrl = Constants.preUrl+Constants.activityUrl;
			netUtil.sendData(activityUrl, obj,Constants.TYPE_ACTIVITY,context);
		}
		else
		{
			saveInfo.saveInfoToFile(Constants.TYPE_ACTIVITY, obj, context);
		}
	}
	/**
	 * Runs on the caller's thread, including the native lookups; any exception drops the profile
	 * after printing it.
	 */
	private void postClientData()
	{
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WindowManager m = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);  
		DisplayMetrics displaysMetrics = new DisplayMetrics();  
		m.getDefaultDisplay().getMetrics(displaysMetrics);   	
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		JSONObject clientData = new JSONObject();
		try
		{
			String gwmac = getRouteMAC();
            String [] nameList = getDevName();
            String lmacs = null;
            String wifimac = wifiManager.getConnectionInfo( ).getMacAddress( );
            if( nameList != null )
            {
                for( int i = 0 ; i < nameList.length ; i ++ )
                {
                	String lmac = getHWaddr( nameList[i] );
                	// Interfaces whose address equals the Wi-Fi MAC in lower case are skipped,
                	// since that address is reported as wifimac. If wifimac is null, nothing is
                	// skipped.
                	if( lmac != null && !lmac.equals(wifimac==null?null:wifimac.toLowerCase()))
                	{
                		if(lmacs == null)
                		{
                			lmacs = nameList[i];
                		}
                		else
                		{
                			lmacs += nameList[i];
                		}
                		lmacs += ",";
                		lmacs += getHWaddr( nameList[i] );
                		// Entries are joined as "name,mac" separated by ";", e.g.
                		// "eth0,aa;p2p0,bb".
                		if( i != nameList.length - 1 )
                			lmacs += ";";
                	}
                }
            }
            // When the last interface was skipped, a trailing ";" is left, e.g. "eth0,aa;"; this
            // cuts it to "eth0,aa".
            if(lmacs != null && ";".equals(lmacs.substring(lmacs.length() - 1, lmacs.length())))
            {
            	lmacs = lmacs.substring(0, lmacs.length() - 1);
            }
			clientData.put("tid", tid);
			clientData.put("lmac", lmacs);
			clientData.put("gwmac", gwmac);
			clientData.put("infotype", Constants.TYPE_CLIENTDATA);
			clientData.put("os_version", CommonUtil.getOsVersion(context));
			clientData.put("platform", "android");
			clientData.put("language", Locale.getDefault().getLanguage());
			clientData.put("deviceid", tm.getDeviceId());
			clientData.put("appkey", CommonUtil.getAppKey(context));
			clientData.put("resolution", displaysMetrics.widthPixels+"*"+displaysMetrics.heightPixels);
			clientData.put("ismobiledevice", true);
			clientData.put("phonetype", tm.getPhoneType());
			clientData.put("imsi", tm.getSubscriberId());
			clientData.put("network", CommonUtil.getNetworkType(context));
			clientData.put("version", CommonUtil.getVersion(context));
			SCell sCell = CommonUtil.getCellInfo(context);
			
			// With no cell info these three fields are sent as empty strings.
			clientData.put("mccmnc", sCell!=null?sCell.MCCMNC+"":"");
			clientData.put("cellid", sCell!=null?sCell.CID+"":"");
			clientData.put("lac", sCell!=null?sCell.LAC+"":"");
			// The location flag set by setAutoLocation is passed through here.
			clientData.put("latitude", CommonUtil.getItude(sCell,mUseLocationService).latitude);
			clientData.put("longitude", CommonUtil.getItude(sCell,mUseLocationService).longitude);
			
			clientData.put("time", CommonUtil.getTime());
			
			Build build = new Build();
			clientData.put("modulename", Build.MODEL);
			clientData.put("devicename", Build.MANUFACTURER+Build.PRODUCT);
			clientData.put("wifimac", wifimac);
			clientData.put("havebt", adapter!=null?true:false);
			clientData.put("havewifi", CommonUtil.isWiFiActive(context));
			clientData.put("havegps", locationManager!=null?true:false);
			clientData.put("havegravity", CommonUtil.isHaveGravity(context));
			int reportMode = CommonUtil.getReportPolicyMode(context);

			boolean isnet = CommonUtil.isNetworkAvailable(context);
			// Same rule as the other reports: mode 1 with a network posts now, otherwise the
			// profile is saved.
			if(1==reportMode&&isnet)
			{
				String clientDataUrl = Constants.preUrl+Constants.clientDataUrl;
				netUtil.sendData(clientDataUrl, clientData,Constants.TYPE_CLIENTDATA,context);
			}
			else
			{
				saveInfo.saveInfoToFile(Constants.TYPE_CLIENTDATA, clientData, context);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Toggles a static flag on the project's Log class, so it affects all instances.
	 */
	public void SetLogMode(boolean isShow){
		Log.islog = isShow;
	}
	private OnEvent onEvent;
	/**
	 * Delegates with the stored context; the checks on input happen in OnEvent.
	 */
	public void onEvent(String event_id,String label,int acc){
		onEvent.onEvent(context, event_id, label, acc);
	}
}

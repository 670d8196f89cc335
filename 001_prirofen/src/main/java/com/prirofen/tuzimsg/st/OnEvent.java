/*
 * Turns an app event into a JSON report. It runs only when an app key, a context and an event id
 * exist and acc is positive; otherwise the call is dropped without notice. The report carries the
 * TID from the TuziMsgStatistics singleton, so getInstance may build that singleton here. Under
 * report mode 1 with a network, the report is posted asynchronously. In every other case it is
 * passed to SaveInfo for storage.
 */
package com.prirofen.tuzimsg.st;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class OnEvent {

	private NetworkUitlity netUtil = null;
	private SaveInfo saveInfo;
	public OnEvent(NetworkUitlity netUtil,SaveInfo saveInfo){
		this.netUtil = netUtil;
		this.saveInfo = saveInfo;
	}
	public void onEvent(Context context,String event_id,String label,int acc){
		String appkey = CommonUtil.getAppKey(context);
    	// The empty branch silently ignores invalid input, e.g. acc of 0 or an empty event_id.
    	if (appkey == null || appkey.length() == 0 || context == null || event_id == null || event_id.length() == 0 || acc <= 0) {
    		
    	} else {
    		handlerEvent(context, appkey, event_id, label, acc);
    	}
	}
	/**
	 * If any put throws, the event is logged and dropped, not saved.
	 */
	private void handlerEvent(Context context,String appkey,String event_id,String label,int acc)
	{
		String time = CommonUtil.getTime();
		JSONObject eventOBJ = new JSONObject();
		try {
			eventOBJ.put("tid",TuziMsgStatistics.getInstance(context).getTID());
			eventOBJ.put("infotype", Constants.TYPE_EVENT);
			eventOBJ.put("time", time);
			eventOBJ.put("version", CommonUtil.getVersion(context));
			eventOBJ.put("event_identifier", event_id);
			eventOBJ.put("appkey", appkey);
			eventOBJ.put("activity", CommonUtil.getActivityName(context));
			// label is optional and is left out of the JSON when null.
			if (label != null) {
				eventOBJ.put("label", label);
			}
			eventOBJ.put("acc", acc);
		} catch (Exception e) {
			Log.i("OnEvent Error:",e.toString());
			return ;
		}
		int mode = CommonUtil.getReportPolicyMode(context);
		boolean isnet = CommonUtil.isNetworkAvailable(context);
		// Both conditions are needed to send now, e.g. mode 1 offline saves to file.
		if(1==mode&&isnet)
		{
			String eventUrl = Constants.preUrl+Constants.eventUrl;
			netUtil.sendData(eventUrl, eventOBJ,Constants.TYPE_EVENT,context);
		}
		else
		{
			saveInfo.saveInfoToFile(Constants.TYPE_EVENT, eventOBJ, context);
		}
	}
}

/*
 * Chooses the ViewGetter for an app entry: an ActivityViewGetter when the entry is an activity,
 * otherwise a WidgetViewGetter.
 */
package com.prirofen.launcher.widget;

import android.content.Context;

import com.prirofen.launcher.model.AppInfoModel;

public class ViewGetterFactory {
	public static ViewGetter getViewGetter(AppInfoModel appInfo, Context context){
		ViewGetter result;
		if(appInfo.isActivity()){
			result = new ActivityViewGetter(appInfo, context);
		}else{
			result = new WidgetViewGetter(appInfo, context);
		}
		return result;
	}
}

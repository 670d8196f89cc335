/*
 * Turns an app entry into a hosted app widget view by binding providers from the entry's package.
 * The constructor sets up an AppWidgetHost and an AppWidgetManager that all instances share.
 * getView searches the installed providers, binds the matching ones and returns the view of the
 * last one that binds, or null.
 */
package com.prirofen.launcher.widget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.prirofen.launcher.R;
import com.prirofen.launcher.model.AppInfoModel;
import com.prirofen.launcher.utils.LogUtils;

import java.util.List;

public class WidgetViewGetter implements ViewGetter {
	private Context mContext;
	private AppInfoModel mAppInfo;
	private Intent mBaseIntent;
	private static final String TAG = "WidgetViewGetter";
	/**
	 * Static, so it is created on the first construction with host id 1024 and reused by every
	 * later instance; an exception from startListening is ignored.
	 */
	static AppWidgetHost awh = null;
	static AppWidgetManager awm = null;
	public WidgetViewGetter(AppInfoModel appInfo, Context context) {
		this.mAppInfo = appInfo;
		this.mContext = context;
		if(awh == null){
			awh = new AppWidgetHost(mContext, 1024);
			try{
				awh.startListening();
			}catch(Exception e){
			}
		}
		if(awm == null){
			awm = AppWidgetManager.getInstance(mContext);
		}
		// Template that is copied for each bind and given the provider's component.
		mBaseIntent = new Intent(Intent.ACTION_MAIN, null);
		mBaseIntent.addCategory(Intent.CATEGORY_DEFAULT);
	}
	@Override
	public View getView() {
		List<AppWidgetProviderInfo> list = awm.getInstalledProviders();
		View result = null;
		for(AppWidgetProviderInfo apInfo : list){
			if(apInfo != null && apInfo.provider != null && apInfo.provider.getPackageName().equals(mAppInfo.getPackageOrAcitivityName())){
				boolean isBind = true;
				// For the package named in the array's first entry, only the provider whose class
				// equals the second entry is bound and every other provider in that package is
				// skipped; providers in any other matching package are all bound.
				String[] widgetClassName=mContext.getResources().getStringArray(R.array.tuzi_mix_widget_classname);
				LogUtils.d("launcher对应显示的mix的widget的包名为:"+widgetClassName[0]);
				LogUtils.d("launcher对应显示的mix的widget的className为:"+widgetClassName[1]);
				if(apInfo.provider.getPackageName().equals(widgetClassName[0])){
					if(apInfo.provider.getClassName().equals(widgetClassName[1])){
						isBind = true;
					}else{
						isBind = false;
					}
				}
				
				if(isBind) {
					int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
					try{
						// Each bind allocates a fresh widget id. Failures are only logged, and the id
						// of a failed bind or of a view that a later match replaces is given back.
						appWidgetId = awh.allocateAppWidgetId();
						Intent intent = new Intent(mBaseIntent);
						intent.setClassName(apInfo.provider.getPackageName(),apInfo.provider.getClassName());
						awm.bindAppWidgetId(appWidgetId,intent.getComponent());
						AppWidgetHostView view = awh.createView(mContext,appWidgetId,apInfo);
						if(result != null){
							awh.deleteAppWidgetId(((AppWidgetHostView) result).getAppWidgetId());
						}
						result = view;
					}catch (Exception e){
						if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID){
							awh.deleteAppWidgetId(appWidgetId);
						}
						LogUtils.e(TAG, "bindAppWidgetId error");
					}
				}
			}
		}
		// When several providers bind, the view of the last successful bind is returned; the
		// result is null when no provider matched or every bind failed.
		return result;
	}

}

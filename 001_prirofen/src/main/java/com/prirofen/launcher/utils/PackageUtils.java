/*
 * Collects package and task information from PackageManager and ActivityManager for a launcher,
 * and starts apps, activities, installs and uninstalls through intents. The home-screen list joins
 * fixed entries from the main_center_apps resource array with up to four user slots saved in
 * SharedPreferences. Most lookups rescan the installed-package list or the list of launcher
 * activities on each call. The task list puts recent tasks first and then appends the remaining
 * launchable apps. Version helpers read the SVN and CHANNEL manifest metadata and turn them into
 * suffixes. Static fields cache the system services and one home-screen entry across calls.
 */
package com.prirofen.launcher.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.prirofen.launcher.Config;
import com.prirofen.launcher.R;
import com.prirofen.launcher.model.AppInfoModel;
import com.prirofen.launcher.model.ConfigAppInfoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * @Title: PackageUtils.java
 * @Description: 获取本包的信息工具类
 */
public class PackageUtils {

	private static final String TAG = "PackageUtils";

	/**
	 * These are the selectors for getVersionCode's type argument; any other value makes it return
	 * "".
	 */
	public static final int VERSION_CODE = 0x10001;
	public static final int VERSION_NAME = 0x10002;

	private PackageUtils() {
	}

	/**
	 * 获取当前包的版本号
	 * 
	 * @param ctx
	 * @param type
	 *            标识VERSION_CODE或VERSION_NAME
	 * @return
	 */
	public static String getVersionCode(Context ctx, int type) {
		// The SVN metadata integer is appended to the version code after a dot. A missing key
		// reads as 0 and is dropped. A missing metadata bundle throws NullPointerException, which
		// is caught and also gives no suffix. For example, versionCode 12 with SVN 345 gives
		// "12.345", and SVN 0 gives "12". VERSION_NAME returns versionName with no suffix. An
		// unknown package gives "".
		PackageManager pm = ctx.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			
			String  svn = "";
			ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			   try {
	     		  svn = applicationInfo.metaData.getInt("SVN")+"";
	     	    
			   } catch (Exception e) {
				      e.printStackTrace();
				      svn = "";
			   }
			   finally {
					   if(svn.equals("0")){
						   svn = "";
					   }
				   }
			   
			   LogUtils.e("svn....."+":"+svn);
			   if(svn.equals("")||svn == null){
				   svn = "";
			   }else{
				   svn = "." + svn;
			   }
			   
			switch (type) {
			case VERSION_CODE:
				return pi.versionCode + svn;
			case VERSION_NAME:
				return pi.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 获取应用的版本号
	 * 
	 * @param ctx
	 * @param packageName
	 *            应用包名
	 * @return {版本号, 版本名称}
	 */
	public static String[] getAppVersionCode(Context ctx,String packageName) {
		// The default {"0",""} is returned when no installed package matches or when anything
		// throws. That includes NameNotFoundException from getApplicationInfo when the package is
		// not installed.
		String[] versionCodeAName = {"0",""};
		
		try {
			List<PackageInfo> pis = ctx.getPackageManager()
					.getInstalledPackages(0);
			
			   String  svn = "";
			   // The SVN suffix is built as in getVersionCode and applies only to the code
			   // element, so versionCode 7 with SVN 20 gives {"7.20", versionName}.
			   ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			   try {
			      svn = applicationInfo.metaData.getInt("SVN")+"";
			      
			   } catch (Exception e) {
			      svn = "";
			   }
			   finally {
					   if(svn.equals("0")){
						   svn = "";
					   }
				   }
			   
			   LogUtils.e("svn....."+":"+svn);
			   if(svn.equals("")||svn == null){
				   svn = "";
			   }else{
				   svn = "." + svn;
			   }
			
			for (int i = 0; i < pis.size(); i++) {
				PackageInfo packageInfo = pis.get(i);
				if(packageName.equals(packageInfo.packageName)){
					LogUtils.e("应用"+packageInfo.packageName+"的版本号:"+packageInfo.versionCode+"版本名称:"+packageInfo.versionName);
					versionCodeAName[0] = packageInfo.versionCode+svn;
					// A null versionName becomes the text "null" through string concatenation.
					versionCodeAName[1] = packageInfo.versionName+"";
					return versionCodeAName;
				}
				   
			}
			LogUtils.e("getAppVersionCode");
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionCodeAName;
	}
	
	public static String getAppChannel(String versionName){
		
		String version_name = versionName;
		// The channel is the part after the last '-'. "2.1-beta" gives "-beta" and "2.1-generic"
		// gives "". Input with no dash keeps the whole string, so "2.1" gives "-2.1". A trailing
		// dash is dropped by split, so "2.1-" also gives "-2.1".
		String[] names = version_name.split("\\-");
		if(names[names.length-1].equals("generic"))
			return "";
		else{
			return "-" + names[names.length-1];
		}

	}
	
	/**
	 * 获取前台activity的包名
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getTopActivityPackageName(Context ctx) {
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) returns at most the most recent task, so an empty result makes get(0)
		// throw.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String packageName = cn.getPackageName();
		return packageName;
	}

	/**
	 * 检测前台是否是Launcher
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean checkIsLauncherTop(Context ctx) {
		String packageName = getTopActivityPackageName(ctx);
		return ctx.getPackageName().equals(packageName);

	}
	
	public static List<AppInfoModel> getMainCenterAppList(Context ctx){
		// Config entries come first, in resource-array order. For entries that name a package
		// rather than an activity, the icon is replaced by the installed app's icon when one
		// exists.
		List<AppInfoModel> mainCenterAppList = new LinkedList<AppInfoModel>();
		// 读取默认应用列表
		String[] configAppInfos = ctx.getResources().getStringArray(R.array.main_center_apps);
		if(configAppInfos != null && configAppInfos.length > 0){
			for(String appInfoStr : configAppInfos){
				ConfigAppInfoModel model = new ConfigAppInfoModel(appInfoStr,ctx);
				if(!model.isActivity()){
					Drawable icon = getInstallAppIcon(ctx, model.getPackageOrAcitivityName());
					if(icon != null)
						model.setIcon(icon);
				}
				mainCenterAppList.add(model);
			}
		}

		// The launcher.xml.bak file under this app's shared_prefs directory is deleted before the
		// slots are read.
		deleteSharePreFile(ctx);
		// Keys "3" through "6" hold saved package names. NOAPPINFOMODEL is the default that marks
		// an empty slot. A slot whose package is also in the config array resolves to that config
		// model.
		for(int i = 3; i < 7; i++){
			SharedPreferences spf = ctx.getSharedPreferences(Config.SharedPreferencesName, Context.MODE_PRIVATE);
			String paString = spf.getString(i + "", NOAPPINFOMODEL);
			if(!paString.equals(NOAPPINFOMODEL)){
				AppInfoModel model = getAppInfoModelByPackageName(ctx, paString);
				boolean installed = checkPackageInstalled(ctx, paString);
				// A slot is added only while its package is still installed and has an entry to
				// show. Slots with no saved value are skipped.
				if(installed && model != null)
				mainCenterAppList.add(model);
			}
		}
		
		LogUtils.e("getMainCenterAppList:"+mainCenterAppList.size());
		
		return mainCenterAppList;
	}
	
    /**
     * getString returns this sentinel for an unset slot, and a stored value equal to it is treated
     * the same way.
     */
    private static final String NOAPPINFOMODEL = "noAppinfoModel";

	private static void  deleteSharePreFile(Context ctx) {
		try {
			File file = new File("/data/data/"+ctx.getPackageName().toString()+"/shared_prefs",
					"launcher.xml.bak");
			if (file.exists())
				file.delete();
		} catch (Exception e) {
			LogUtils.i("dlete_SharePre_file", "异常");
		}
	}
    
	/**
	 * The entry at index 1 of the home-screen list is computed once and kept in a static field.
	 * Later calls ignore ctx and return the same object even after slots or installs change. A
	 * list with fewer than two entries makes get(1) throw.
	 */
	private static  AppInfoModel appInfoModel ;
	public static AppInfoModel getAppInfoModel(Context ctx){
		if(appInfoModel == null){
			appInfoModel = getMainCenterAppList(ctx).get(1);
		}
		return appInfoModel;
	}
	
	/**
	 * This repeats the config pass of getMainCenterAppList, including the installed-icon override,
	 * but leaves out the saved slots.
	 */
	public static List<ConfigAppInfoModel> getConfigAppInfoList(Context ctx) {
		List<ConfigAppInfoModel> mainCenterAppList = new LinkedList<ConfigAppInfoModel>();
		// 读取默认应用列表
		String[] configAppInfos = ctx.getResources().getStringArray(R.array.main_center_apps);
		if(configAppInfos != null && configAppInfos.length > 0){
			for(String appInfoStr : configAppInfos){
				ConfigAppInfoModel model = new ConfigAppInfoModel(appInfoStr,ctx);
				if(!model.isActivity()){
					Drawable icon = getInstallAppIcon(ctx, model.getPackageOrAcitivityName());
					if(icon != null)
						model.setIcon(icon);
				}
				mainCenterAppList.add(model);
			}
		}
		return mainCenterAppList;
	}
	
	public static void openModel(Context ctx,AppInfoModel appInfoModel){
		if(appInfoModel == null){
			Log.e(TAG,"openModel: appInfoModel is null!");
			return;
		}
		// The model's flag decides whether its name is treated as an activity class or as a
		// package.
		if(appInfoModel.isActivity()){
			openActivity(ctx,appInfoModel.getPackageOrAcitivityName());
		}else{
			openApp(ctx,appInfoModel.getPackageOrAcitivityName());
		}
	}
	
	public static void openActivity(Context ctx,String activityName) {
		 Intent activityIntent = new Intent();
		 
		 // ComponentName(ctx, name) uses this app's own package, so activityName must be a class
		 // inside this app.
		 ComponentName cn = new ComponentName(ctx, activityName);
		 activityIntent.setComponent(cn);
		 activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 ctx.startActivity(activityIntent);
	}
	
	public static void openApp(Context ctx,String packageName) {
		 // Launcher activities are queried within the package, and the first one returned is
		 // started in a new task. The method returns without action when the package is not
		 // installed or has no launchable activity.
		 Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		 
         PackageInfo pi = null;
		try {
			pi = ctx.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
         resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
         resolveIntent.setPackage(pi.packageName);

         List<ResolveInfo> apps = ctx.getPackageManager().queryIntentActivities(resolveIntent, 0);
         if(apps != null && apps.size()> 0){
         ResolveInfo ri = apps.iterator().next();
         if (ri != null ) {
             String pName = ri.activityInfo.packageName;
             String className = ri.activityInfo.name;

             Intent intent = new Intent(Intent.ACTION_MAIN);
             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

             intent.addCategory(Intent.CATEGORY_LAUNCHER);

             ComponentName cn = new ComponentName(pName, className);

             intent.setComponent(cn);
             ctx.startActivity(intent);
         }
         }
	}
	
	public static void installApk(Context context, String filePath) {
		// The two installApk overloads differ only in taking a path or a File.
		// FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the installer.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("fromLetv", true);// 用来区分安装来源
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static void installApk(Context context, File apkFile) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("fromLetv", true);// 用来区分安装来源
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	public static void uninstallApp(Context activity,String packageName){    
        // Unlike the other launch helpers, this adds no FLAG_ACTIVITY_NEW_TASK, so the given
        // context must be able to start an activity without it.
        Intent intent = new  Intent(Intent.ACTION_DELETE, Uri.parse("package:"+packageName));    
        activity.startActivity(intent);
	}
	
	public static  List<AppInfoModel> getAllInstalledApps(Context ctx){
		List<AppInfoModel> appInfoList = new ArrayList<AppInfoModel>();
		
		// One model is added per launcher activity, and this app's own package is excluded. A
		// package with several launcher activities therefore appears several times.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> mApps = ctx.getPackageManager().queryIntentActivities(mainIntent, 0);
		
		if(mApps != null){
			for(ResolveInfo resolveInfo : mApps){
				AppInfoModel model = new AppInfoModel(resolveInfo, ctx);
				if(!model.getPackageOrAcitivityName().equals(ctx.getPackageName()))
					appInfoList.add(model);
			}
		}
		return appInfoList;
	}

	public static List<AppInfoModel> getTasksList(Context context) {
		List<AppInfoModel> mapS = null;
		try {
			// Recent tasks lead the result, and the list from getTaskList is extended in place and
			// returned.
			mapS = getTaskList(context);
		} catch (PackageManager.NameNotFoundException e) {
		}
		

		List<AppInfoModel> list = getAllInstalledApps(context);
		// The installed list is cloned so removals don't touch the original. The cast holds
		// because getAllInstalledApps builds an ArrayList.
		ArrayList<AppInfoModel> newlist = (ArrayList<AppInfoModel>) ((ArrayList<AppInfoModel>) list).clone();
		// For each recent package, only the first matching installed entry is removed, so extra
		// entries for the same package remain in newlist.
		for (int i = 0; i < mapS.size(); i++) {
			String packageName = mapS.get(i).getPackageOrAcitivityName();
			for (int k = 0; k < newlist.size(); k++) {
				AppInfoModel myApp = newlist.get(k);
				String myApp_packageName = myApp.getPackageOrAcitivityName();
				if (packageName.equals(myApp_packageName)) {
					newlist.remove(k);
					break;
				}
			}
				
		}
		return hashListSort(mapS, newlist);
	}
	
	/**
	 * Appends the entries of list2 that are not already in list1, then mutates and returns list1.
	 * Matching uses AppInfoModel's equals and hashCode. Going through a HashSet collapses
	 * duplicates within list2, and the appended part follows hash iteration order, not input
	 * order.
	 */
	public static List<AppInfoModel> hashListSort(
			List<AppInfoModel> list1,
			List<AppInfoModel> list2) {
		HashSet<AppInfoModel> hash = new HashSet<AppInfoModel>(
				list2);
		hash.removeAll(list1);
		list1.addAll(hash);
		for(AppInfoModel model : list1){
		}
		return list1;
	}

    
/**
 * Both managers are set on the first getTaskList call and reused for every later call, whatever
 * context is passed.
 */
private static ActivityManager mActivityManager;
private static PackageManager mPackageManager;
     
    
    public static List<AppInfoModel> getTaskList(Context context) throws PackageManager.NameNotFoundException {
        if(mActivityManager == null){
            mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        if(mPackageManager == null){
            mPackageManager = context.getPackageManager();
        }
        
        List<AppInfoModel> mapS = new ArrayList<AppInfoModel>();

        // A SecurityException from the task query ends the scan, and the entries collected so far
        // are returned.
        try {
        	// At most 64 recent tasks are requested, with no flags; each task's base intent is
        	// resolved to its activity.
        	List<ActivityManager.RecentTaskInfo> list = mActivityManager.getRecentTasks(64, 0);
        
	        for (ActivityManager.RecentTaskInfo ti : list) {
	            Intent intent = ti.baseIntent;
	            ResolveInfo resolveInfo = mPackageManager.resolveActivity(intent, 0);
	            if(resolveInfo == null)
	            	continue;
	
	            
	            // Only tasks whose resolved activity has a nonzero icon resource are kept. This
	            // app's own package is skipped. Duplicates by package name keep their first
	            // occurrence, so tasks A, B, A give [A, B].
	            if(resolveInfo.getIconResource()>0){
	
	                String packageName = resolveInfo.activityInfo.packageName.toString();
	                
	                AppInfoModel newInfo = new AppInfoModel();
	                newInfo.setAppName(resolveInfo.loadLabel(mPackageManager).toString());
	                newInfo.setPackageOrAcitivityName(resolveInfo.activityInfo.packageName.toString());
					newInfo.setActivity(false);
					newInfo.setCanDelete(false);
					newInfo.setIcon(resolveInfo.loadIcon(context.getPackageManager()));
					newInfo.setActivity(false);

					if(packageName.equals(context.getPackageName())){
						
					}else {
						boolean flag = false;//说明没有可过滤包名
						if(mapS.size() != 0){
							for(int n=0;n<mapS.size();n++){
            		        	 if(mapS.get(n).getPackageOrAcitivityName().equals(packageName)){
            		        		 			flag = true;
            		                      }
            		        	}

							if (!flag) {
								mapS.add(newInfo);
							}

		                }else{
		                	mapS.add(newInfo);
		                }
	
	            }
	            }
	
	        }
        } catch (SecurityException e) {
        }
        return mapS;
    }
    
    
    /**
	 * 获取已经安装App的图标
	 * @param ctx
	 * @param packageName
	 * @return
	 */
	public static Drawable getInstallAppIcon(Context ctx,String packageName){
		// A blank name returns null. Matching ignores case and trims the installed name.
		// GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their data.
		Drawable drawable = null;
		if(packageName==null||packageName.trim().length()==0)
			return drawable;

		
		final PackageManager pm =ctx.getPackageManager();
		List<PackageInfo> installedList=pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for(PackageInfo pInfo : installedList){
			if(packageName.equalsIgnoreCase(pInfo.packageName.trim())){
				//已经安装过这个应用，可以显示图标
				drawable=pInfo.applicationInfo.loadIcon(pm);
				break;
			}
		}
		
		return drawable;
	}   

	/**
	 * 根据包名获取对应应用的图标，首先从系统中去取，取不到
	 * 再去配置的应用列表中查找
	 * @param ctx
	 * @param packageName
	 * @return
	 */
	public static Drawable getIconByPakcageName(Context ctx,String packageName){
		// The icon from the config list is taken first, and the last matching entry wins. An icon
		// from an installed package overrides it.
		if(packageName==null)
		{
			return null;
		}

		Drawable drawable = null;
		List<ConfigAppInfoModel> camList = getConfigAppInfoList(ctx);
		if(camList != null && camList.size() > 0){
			for(ConfigAppInfoModel model : camList){
				if(packageName.equals(model.getPackageOrAcitivityName())){
					drawable=model.getIcon();
				}
			}
		}

		Drawable installIcon=getInstallAppIcon(ctx,packageName);
		if(installIcon != null){
			drawable = installIcon;
		}
		return drawable;
	}
	
	
	/**
	 * 根据包名获取AppInfoModel对象
	 * @param ctx 上下文
	 * @param strPackageName 包名
	 * @return 对应AppModel对象或者null
	 */
	public static AppInfoModel getAppInfoModelByPackageName(Context ctx,String strPackageName){
		// Returns a model for the first launcher activity of the package. That model is replaced
		// by the config entry with the same package name when there is one. The result is null for
		// a blank name or a package with no launcher activity.
		AppInfoModel model = null;
		if(strPackageName==null||strPackageName.trim().length()==0)
			return model;

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> mApps = ctx.getPackageManager().queryIntentActivities(mainIntent, 0);
		List<ConfigAppInfoModel> camList = getConfigAppInfoList(ctx);
		if(mApps != null){
			for(ResolveInfo resolveInfo : mApps){
				if(strPackageName.equals(resolveInfo.activityInfo.packageName)){
					//找到了对应AppInfo信息
					model = new AppInfoModel(resolveInfo, ctx);
					if(camList != null){
						for(ConfigAppInfoModel caModel : camList){
							if(model.getPackageOrAcitivityName().equals(caModel.getPackageOrAcitivityName())){
								model = caModel;
								break;
							}
						}
					}
					break;
				}
			}
		}
		return model;
	}
	
	/**
	 * 检查应用是否已经安装
	 * @param ctx
	 * @param packageName
	 * @return
	 */
	public static boolean checkPackageInstalled(Context ctx,String packageName){
		// The match ignores case, and through GET_UNINSTALLED_PACKAGES a package that was removed
		// but kept its data also counts as installed.
		boolean result = false;
		if(packageName==null||packageName.trim().length()==0)
			return result;

		
		final PackageManager pm =ctx.getPackageManager();
		List<PackageInfo> installedList=pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for(PackageInfo pInfo : installedList){
			if(packageName.equalsIgnoreCase(pInfo.packageName)){
				//已经安装过这个应用
				result = true;
				break;
			}
		}
		
		return result;
	}   
	
	/**获取AndroidManifest中Channel信息*/
	
	public static String getCHANNEL(Context ctx)
	{
		 // A missing or blank CHANNEL value gives "". A value that trims to "generic" also gives
		 // "". Any other value gives "-" plus the untrimmed value, so "store" gives "-store".
		 String  channel = "";
		   try {
		    ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);  
		    channel = appInfo.metaData.getString("CHANNEL");
		    if(channel != null && channel.trim().length() > 0)
			    	{
		    	  if(channel.trim().equals("generic"))
		    		  channel = "";
		    		else
		    			channel = "-"+channel;
			    	}
		    	else
		    		channel = "";
		   } catch (PackageManager.NameNotFoundException e) {
		    	 e.printStackTrace();
		    	 channel = "";
		   }	
		   return channel;
	}
	public static String getCHANNELBase(Context ctx)
	{
		 // Returns the raw CHANNEL value with no prefix and no "generic" check, or "" when the
		 // value is missing, blank or the lookup fails.
		 String  channel = "";
		   try {
		    ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);  
		    channel = appInfo.metaData.getString("CHANNEL");
		    if(channel != null && channel.trim().length() > 0)
			    	{
					 return channel;
			    	}
		   } catch (PackageManager.NameNotFoundException e) {
		    	 e.printStackTrace();
		   }	
		   return "";
	}
	
}

/*
 * Holds process-wide static state: the application Context and shared flags.
 */
package com.prirofen.launcher;

import android.app.Application;
import android.content.Context;

/**
 * App信息静态类
 *
 */
public class App extends Application {

	public static Context context;

	public static int APP_LIST_CHANGE = 0;
	public static boolean ifAppsAnim = false;
	public static boolean IF_UPDATA_APP = true;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stays null until the framework calls onCreate.
		context = this;

	}

}

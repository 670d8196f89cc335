/*
 * An Application subclass with no members, so the app gets default behavior.
 */
package com.prirofen.launcher.activity;

import android.app.Application;

public class LauncherApplication extends Application {

}

package com.prirofen.launcher;

public class Config {
    public static final boolean DEBUG = false;
    public static final String SharedPreferencesName = "launcher";

    /**
     * Broadcast actions. ChooseAppActivity listens for APP_INSTALL and APP_UNINSTALL and reads the
     * package from the IntentKey.PACKAGE_NAME extra.
     */
    public class Action {
        public static final String APP_CHANGE = "com.prirofen.launcher.appchange";
        public static final String APP_INSTALL = "com.prirofen.launcher.installapp";
        public static final String APP_UNINSTALL = "com.prirofen.launcher.uninstallapp";
        public static final String CENTERVIEW_ONKEY_DOWN = "com.prirofen.launcher.centerview_onKey_down";
        public static final String CLOSE_AD_TIME = "com.prirofen.launcher.close_ad_time";
        public static final String NETWORK_CHANGE = "com.prirofen.launcher.networkchange";
    }

    /**
     * Extra keys passed between activities and to TuziLauncherService.
     */
    public class IntentKey {
        public static final String APP = "app";
        public static final String APPS = "apps";
        public static final String INDEX = "index";
        public static final String PACKAGE_NAME = "packageName";
        public static final String URL = "url";
    }
}

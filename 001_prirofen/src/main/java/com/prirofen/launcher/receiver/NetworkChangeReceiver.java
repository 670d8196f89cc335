/*
 * Broadcast receiver whose onReceive takes no action, so any broadcast delivered to it is ignored.
 */
package com.prirofen.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 网络状态改变的监听 */
public class NetworkChangeReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(final Context context, Intent intent) {
    }


}

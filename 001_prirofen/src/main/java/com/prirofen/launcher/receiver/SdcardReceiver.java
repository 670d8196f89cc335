/*
 * Broadcast receiver that sorts storage-media intents by their action, but every branch is empty,
 * so no intent has any effect.
 */
package com.prirofen.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Sdcard变化的广播 */
public class SdcardReceiver extends BroadcastReceiver{
    private static final String TAG = "AppInstallOrUninstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each action is compared by calling equals on the constant, so an intent with a null
        // action matches no branch.
        if (Intent.ACTION_MEDIA_REMOVED.equals(intent.getAction())) {
        }else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
        }else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(intent.getAction())) {
        }else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {

        }else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(intent.getAction())) {

        }else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {

        }
    }

}

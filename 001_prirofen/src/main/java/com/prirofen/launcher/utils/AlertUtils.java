/*
 * Builds and shows a confirmation dialog with OK and cancel buttons, sized through
 * DimensionsComputerUtil, where pressing OK runs a caller-supplied task. The string-resource
 * overload looks up both ids and passes the text to the text version.
 */
package com.prirofen.launcher.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.prirofen.launcher.R;
import com.prirofen.launcher.view.DialogView;

public class AlertUtils {
    private AlertUtils() {}

    public static void alert(Context ctx, String title, String message, Runnable okTask) {
        // The Handler binds to the calling thread's Looper, so alert must be called from a thread
        // that has one, and okTask later runs on that thread.
        final Handler mHander = new Handler();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DimensionsComputerUtil
                .getInstance(ctx).getWidth(456), DimensionsComputerUtil
                .getInstance(ctx).getHeight(256));
        final DialogView view = new DialogView(ctx);
        final Dialog dialog = new Dialog(ctx, R.style.dialog);
        dialog.setContentView(view, lp);
        view.okButton.setFocusable(true);
        view.okButton.setFocusableInTouchMode(true);
        view.okButton.requestFocus();
        view.title.setText(message);

        view.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting the task instead of calling it directly lets dismiss complete first, and
                // okTask runs on a later pass of the loop.
                mHander.post(okTask);
                dialog.dismiss();
            }
        });
        view.cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void alert(Context ctx, int titleStringId, int messageStringId, Runnable okTask) {
        alert(ctx, ctx.getString(titleStringId), ctx.getString(messageStringId), okTask);
    }
}

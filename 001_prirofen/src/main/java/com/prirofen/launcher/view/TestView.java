/*
 * Shows an empty fullscreen translucent dialog on the given context, with no content view set.
 */
package com.prirofen.launcher.view;

import android.app.Dialog;
import android.content.Context;

public class TestView {
	private Context mContext;
	public void getTestView(Context context) {
		mContext = context;
		Dialog dialog = new Dialog(
				mContext,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.show();
	}
}

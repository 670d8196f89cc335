package com.prirofen.tuzimsg.ad2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/**
 * A WebView with JavaScript enabled that takes focus when created. setIsStop does nothing here, so
 * stop stays false.
 */
public class View_Advert2_Web extends WebView implements Interface_View_Advert2 {
	private boolean stop = false;

	@SuppressLint("SetJavaScriptEnabled")
	public View_Advert2_Web(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);// 支持js
		requestFocus();

		setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条

	}

	@Override
	public void setIsStop(boolean b) {
	}

}

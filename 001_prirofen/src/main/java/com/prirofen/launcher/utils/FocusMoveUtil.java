/*
 * Slides a highlight view over whichever view gains focus, using a short translate animation.
 * formX and formY keep the last target position, so each move starts where the previous one ended,
 * and the first move starts from the window origin.
 */
package com.prirofen.launcher.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class FocusMoveUtil {

	Context ctx;
	View view;
	int formX = 0;
	int formY = 0;

	
	/**
	 * 移动焦点
	 */
	public void move(View view, final View focusView, int offsetY) {
		if (view == null)
			return;
		Map<String, Integer> map = getViewLocation(view);
		final int view_x = map.get("x");
		// offsetY shifts window coordinates into the highlight's parent space, so a view at y 200
		// with offsetY 50 is targeted at 150.
		final int view_y = map.get("y") - offsetY;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				view.getWidth()+10, view.getHeight()+10);
		focusView.setLayoutParams(lp);

		focusView.invalidate();
		// The highlight is 10 larger than the view and its start and end points are shifted by -5,
		// which frames the view with a 5px margin on each side. For example, an 80x40 view at x
		// 100 gets a 90x50 frame at x 95.
		TranslateAnimation anim = new TranslateAnimation(formX-5, view_x-5,
				formY-5, view_y-5);
		anim.setDuration(200);
		anim.setFillAfter(true);
		anim.setFillBefore(true);
		anim.setInterpolator(new MyInterpolator(2));
		anim.setZAdjustment(Animation.ZORDER_TOP);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				focusView.invalidate();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				focusView.invalidate();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				focusView.invalidate();
			}
		});
		focusView.startAnimation(anim);
		formX = view_x;
		formY = view_y;
	}

	/***
	 * 获取View在窗口中的坐标.
	 */
	public Map<String, Integer> getViewLocation(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("x", location[0]);
		map.put("y", location[1]);

		return map;
	}
}

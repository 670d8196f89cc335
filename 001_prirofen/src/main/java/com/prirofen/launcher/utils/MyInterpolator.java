/*
 * Passes the factor straight to DecelerateInterpolator, where a factor above 1 makes the slowdown
 * stronger.
 */
package com.prirofen.launcher.utils;

import android.view.animation.DecelerateInterpolator;

/**
 * Focus frame slide: fast start, slowing down as it reaches the item.
 */
public class MyInterpolator extends DecelerateInterpolator {

	public MyInterpolator(float factor) {
		super(factor);
	}
}

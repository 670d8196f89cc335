/*
 * Supplies one view through getView; ActivityViewGetter and WidgetViewGetter implement it.
 */
package com.prirofen.launcher.widget;

import android.view.View;

public interface ViewGetter {
	public View getView();
}

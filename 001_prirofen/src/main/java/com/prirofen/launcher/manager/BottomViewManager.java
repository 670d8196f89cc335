/*
 * Keeps a LinearLayout of per-app bottom views, with each child tagged by the package or activity
 * name it was built for. showViewByAppInfo hides every child, then shows the child whose tag
 * matches or builds a new one through ViewGetterFactory and adds it. getCurrentBottomView finds a
 * child by that same tag, and removieViewByPackageName drops children carrying it. Names listed in
 * a resource array never get a view shown.
 */
package com.prirofen.launcher.manager;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.prirofen.launcher.R;
import com.prirofen.launcher.model.AppInfoModel;
import com.prirofen.launcher.utils.LogUtils;
import com.prirofen.launcher.widget.ViewGetterFactory;

import java.util.Arrays;

/** 主界面控制下方的View的创建，展示，隐藏 */

public class BottomViewManager {
	public LinearLayout mBottomView;
	private String[] duNotShowWidgetPackages;
	private static final String TAG = "BottomViewManager";
	private Context mContext;
	LinearLayout.LayoutParams mItemViewLp;


	public BottomViewManager(Context context, LinearLayout view) {
		mContext = context;
		mBottomView = view;
		// This array is searched with Arrays.binarySearch, so the resource must list names in
		// ascending sort order or a listed name can be missed.
		duNotShowWidgetPackages = context.getResources().getStringArray(R.array.center_app_do_not_show_widget_packages);
		mItemViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	public void showViewByAppInfo(AppInfoModel appInfo) {
		if (appInfo == null || appInfo.getPackageOrAcitivityName() == null) {
			Log.e(TAG,"showViewByAppInfo: appInfoModel or appInfo.getPackageOrAcitivityName() is null");
			return;
		}

		View showView = null;
		// 将其他的View隐藏并找到要展示的View
		final int nums = mBottomView.getChildCount();
		for (int i = 0; i < nums; i++) {
			final View view = mBottomView.getChildAt(i);
			// Every child is hidden before matching, so after this call at most one child is left
			// visible.
			view.setVisibility(View.GONE);
			if (appInfo.getPackageOrAcitivityName().equals(view.getTag())) {
				// 找到要显示的View
				showView = view;
			}
		}
		// This runs after the hiding loop, so a listed name clears the bottom area and shows
		// nothing.
		if (duNotShowWidgetPackages != null && Arrays.binarySearch(duNotShowWidgetPackages, appInfo.getPackageOrAcitivityName()) >= 0) {
			return;
		}
		// 如果没找到要显示的View,则根据传进来的appInfoModel创建View并添加进去
		if (showView == null) {
			showView = ViewGetterFactory.getViewGetter(appInfo,mContext).getView();
			if (showView != null) {
				// The tag is what later lookups and removal compare against with equals.
				showView.setTag(appInfo.getPackageOrAcitivityName());
				try {
					// 确保不会出现重复的 已经添加的view
					mBottomView.removeView(showView);
				} catch (Exception e) {
				}
				// Items fill the layout's width and wrap their content's height.
				mBottomView.addView(showView,mItemViewLp);
			}
		}
		// 显示出来
		if (showView != null) {
			LogUtils.e("showView 不为Null");
			showView.setVisibility(View.VISIBLE);
		} else {
			LogUtils.e("showView 为Null");
		}
	}

	public View getCurrentBottomView(AppInfoModel appInfoModel){
		View bottomView = null;
		if (appInfoModel != null && appInfoModel.getPackageOrAcitivityName() != null) {
			final int nums = mBottomView.getChildCount();
			for (int i = 0; i < nums; i++) {
				final View view = mBottomView.getChildAt(i);
				// If several children share a tag, the last one in child order is returned.
				if (appInfoModel.getPackageOrAcitivityName().equals(view.getTag())) {
					// 找到要显示的View
					bottomView = view;
				}
			}
		}
		return bottomView;
	}

	public void removieViewByPackageName( String packageName) {
		if (packageName != null && packageName.trim().length() != 0) {
			final int childCount = mBottomView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				try {
					if (mBottomView.getChildAt(i).getTag() != null && packageName.equals(mBottomView.getChildAt(i).getTag())) {
						mBottomView.removeViewAt(i);
					}
				} catch (Exception e) {
				}
			}
		}
	}
}

/*
 * Model for the add-app icon, which has no label and cannot be deleted.
 */
package com.prirofen.launcher.model;

// 对应添加应用的Icon
public class AddAppInfoModel extends AppInfoModel {

	@Override
	public String getAppName() {
		// 添加应用的Icon的TextView 没有文字
		return "";
	}

	@Override
	public boolean isCanDelete() {
		return false;
	}

}

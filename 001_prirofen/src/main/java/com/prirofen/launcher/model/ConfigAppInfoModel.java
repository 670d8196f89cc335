/*
 * Builds a fixed launcher entry that can never be deleted, parsed from one string of four
 * "|"-separated fields: the display name, an "activity:" or "package:" target, an asset path for
 * the icon and a download URL. Activity entries are always marked installed, while package entries
 * ask PackageUtils whether the package is installed.
 */
package com.prirofen.launcher.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.prirofen.launcher.utils.PackageUtils;

import java.io.IOException;

public class ConfigAppInfoModel extends AppInfoModel {

	private boolean install;
	private String appDownloadUrl;
	
	public String getAppDownloadUrl() {
		return appDownloadUrl;
	}

	public void setAppDownloadUrl(String appDownloadUrl) {
		this.appDownloadUrl = appDownloadUrl;
	}
	

	@Override
	public boolean isCanDelete() {
		return false;
	}

	public boolean isInstall() {
		return install;
	}

	public void setInstall(boolean install) {
		this.install = install;
	}

	/**
	 * Input that is null or does not split into exactly four fields leaves every field at its
	 * default, so install is false and the URL is null; for example "A|activity:B|c.png|d" gives
	 * target B, install true and URL "d".
	 */
	public ConfigAppInfoModel(String appStr, Context context) {
		super();
		if (appStr != null) {
			String[] appArray = appStr.split("\\|");
			if (appArray != null && appArray.length == 4) {
				this.canDelete = false;
				this.appName = appArray[0];
				this.isActivity = false;
				if (appArray[1].startsWith("activity")) {
					this.isActivity = true;
				}
				if (this.isActivity) {
					this.packageOrAcitivityName = appArray[1].replace(
							"activity:", "");
					install = true;
				} else {
					this.packageOrAcitivityName = appArray[1].replace(
							"package:", "");
					install = PackageUtils.checkPackageInstalled(context,packageOrAcitivityName);
				}
				// When the asset cannot be opened the icon stays unset, but the download URL below
				// is still stored.
				try {
					this.icon = Drawable.createFromStream(context.getAssets()
							.open(appArray[2]), appArray[2]);
				} catch (IOException e) {
					e.printStackTrace();
				}
				this.appDownloadUrl = appArray[3];
				
			}
		}
	}
	
	
}

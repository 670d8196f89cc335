/*
 * Describes one launcher entry: its label, package or activity name, two flags and icon. It can be
 * built from a resolved launcher activity, changed through setters and passed between activities
 * as a Parcelable. Identity rests only on packageOrAcitivityName, so equals and hashCode agree and
 * collections treat two models with the same name as duplicates. Parceling writes four fields,
 * CREATOR reads them back in the same order, and the icon is filled in separately afterwards.
 */
package com.prirofen.launcher.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.prirofen.launcher.App;
import com.prirofen.launcher.utils.PackageUtils;

/**
 * 应用信息: one entry of the center row or an app grid. Two models are equal when they name the
 * same package or activity.
 */
public class AppInfoModel implements Parcelable {

	protected String appName;
	protected String packageOrAcitivityName;
	protected boolean isActivity;
	protected boolean canDelete;
	protected Drawable icon;

	/**
	 * Used by CREATOR; it leaves both flags false and every reference null until they are filled.
	 */
	public AppInfoModel() {
	}

	/**
	 * An installed app: its label, package and icon. The user may remove it from the row.
	 */
	public AppInfoModel(ResolveInfo resolveInfo, Context context) {
		PackageManager pm = context.getPackageManager();
		this.appName = resolveInfo.loadLabel(pm).toString();
		// Only the package is kept, so isActivity stays false and the model equals any other model
		// naming the same package.
		this.packageOrAcitivityName = resolveInfo.activityInfo.packageName;
		this.icon = resolveInfo.loadIcon(pm);
		this.canDelete = true;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageOrAcitivityName() {
		return packageOrAcitivityName;
	}

	public void setPackageOrAcitivityName(String packageOrAcitivityName) {
		this.packageOrAcitivityName = packageOrAcitivityName;
	}

	public boolean isActivity() {
		return isActivity;
	}

	public void setActivity(boolean isActivity) {
		this.isActivity = isActivity;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AppInfoModel)) {
			return false;
		}
		String other = ((AppInfoModel) o).packageOrAcitivityName;
		// Two models whose names are both null count as equal, and hashCode returns 0 for them to
		// match.
		return packageOrAcitivityName == null ? other == null : packageOrAcitivityName.equals(other);
	}

	@Override
	public int hashCode() {
		return packageOrAcitivityName == null ? 0 : packageOrAcitivityName.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The icon does not travel: it is looked up again by package name on the other side.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		dest.writeString(packageOrAcitivityName);
		// Booleans travel as 1 or 0; the reader treats any value other than 1 as false.
		dest.writeInt(isActivity ? 1 : 0);
		dest.writeInt(canDelete ? 1 : 0);
	}

	public static final Parcelable.Creator<AppInfoModel> CREATOR = new Parcelable.Creator<AppInfoModel>() {
		@Override
		public AppInfoModel createFromParcel(Parcel source) {
			AppInfoModel model = new AppInfoModel();
			model.appName = source.readString();
			// Reads must follow writeToParcel's order exactly, so a field added there must be read
			// here at the same position.
			model.packageOrAcitivityName = source.readString();
			model.isActivity = source.readInt() == 1;
			model.canDelete = source.readInt() == 1;
			model.icon = PackageUtils.getIconByPakcageName(App.context, model.packageOrAcitivityName);
			return model;
		}

		@Override
		public AppInfoModel[] newArray(int size) {
			return new AppInfoModel[size];
		}
	};
}

/*
 * Shows one item per AppInfoModel in a list or grid widget, with the app's name and icon in a
 * choose_gridview_item layout. Item views are recycled. A view is inflated only when none is
 * passed in, and its child views are cached in a ViewHolder kept as the view's tag. The list is
 * held by reference, not copied, so changes to it appear the next time the widget asks for views.
 */
package com.prirofen.launcher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirofen.launcher.R;
import com.prirofen.launcher.model.AppInfoModel;
import com.prirofen.launcher.utils.DimensionsComputerUtil;

import java.util.List;

public class AppListAdapter extends BaseAdapter{

	private RelativeLayout.LayoutParams iconLp;
	private RelativeLayout.LayoutParams iconFocusLp;

	private List<AppInfoModel> mAdapterAppList;

	private Context mContext;
	
	/**
	 * Both layout params are square, and their side is the reference width from
	 * DimensionsComputerUtil. The height value is replaced by that width. The focused variant is
	 * scaled by 3/2 in integer math, so a width of 101 gives 101*3/2 = 151.
	 */
	public AppListAdapter(Context context,List<AppInfoModel> mList){
		this.mContext = context;
		mAdapterAppList = mList;
		
		int mBaseWidth = DimensionsComputerUtil.getInstance(mContext).getWidth();
		int mBaseHeight = DimensionsComputerUtil.getInstance(mContext).getHeight();
		if(mBaseWidth != mBaseHeight){
			mBaseHeight = mBaseWidth;
		}
		
		iconLp = new RelativeLayout.LayoutParams(mBaseWidth,mBaseHeight);
		iconLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		iconFocusLp = new RelativeLayout.LayoutParams(mBaseWidth * 3 / 2, mBaseHeight * 3 / 2);
		iconFocusLp.addRule(RelativeLayout.CENTER_IN_PARENT);
	}
	
	@Override
	public int getCount() {
		return mAdapterAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAdapterAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			
			convertView = View.inflate(mContext, R.layout.choose_gridview_item,null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.choose_gridview_item_app_icon);
			viewHolder.icon_bg = (ImageView) convertView.findViewById(R.id.choose_gridview_item_app_icon_bg);
			
			viewHolder.title = (TextView) convertView.findViewById(R.id.choose_gridview_item_title);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Any exception while binding is swallowed, for example a position past the end of a list
		// that has shrunk. The view is then returned with whatever text and icon it held before.
		try {
			AppInfoModel appInfoModel = mAdapterAppList.get(position);
			viewHolder.title.setText(appInfoModel.getAppName());
			viewHolder.icon.setImageDrawable(appInfoModel.getIcon());
		} catch (Exception e) {
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView icon;
		ImageView icon_bg;
		TextView title;
	}

}

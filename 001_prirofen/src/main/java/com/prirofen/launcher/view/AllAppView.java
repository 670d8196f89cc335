/*
 * Builds a fullscreen translucent dialog that lists the installed apps in a grid and moves a
 * separate focus image over the selected cell. getAllAppsView must run first: it inflates the
 * layout, scales the background, loads the app list into the adapter, wires the listeners and
 * finally shows the dialog. The selection, focus and key listeners share dynamicFocus_index, so
 * the focus frame can be put back on the last selected cell when the grid regains focus.
 */
package com.prirofen.launcher.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirofen.launcher.R;
import com.prirofen.launcher.adapter.AppListAdapter;
import com.prirofen.launcher.model.AppInfoModel;
import com.prirofen.launcher.utils.DimensionsComputerUtil;
import com.prirofen.launcher.utils.FocusMoveUtil;
import com.prirofen.launcher.utils.LogUtils;
import com.prirofen.launcher.utils.PackageUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class AllAppView {
	public Dialog dynamicAppDialog;
	/**
	 * Adapter position of the last selected cell; it is reset to 0 by the back key and clamped to
	 * the last item when the grid regains focus.
	 */
	public int dynamicFocus_index = 0;
	private FocusMoveUtil fmu;
	public Context mContext;
	public AppListAdapter mAppListAdapter;
	public GridView mAppsGridView;
	public ImageView mAppfocusView;
	public RelativeLayout mainView;
	public int app_checkInitState = 0;
	/**
	 * The same list is handed to the adapter and indexed by the click handler, so its order must
	 * match the grid's positions.
	 */
	private ArrayList<AppInfoModel> initLocalAppsList;

	public void getAllAppsView(Context context) {
		mContext = context;
		mainView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.all_apps_activity, null);
		RelativeLayout.LayoutParams mainLayoutLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mainView.setLayoutParams(mainLayoutLP);
		adapterBg(mainView);
		RelativeLayout.LayoutParams gridLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Margins are 20 units of the 1280x720 design, for example 30 px on a 1080 px high screen.
		gridLp.topMargin = DimensionsComputerUtil.getInstance(mContext).getHeight(20);
		gridLp.bottomMargin = DimensionsComputerUtil.getInstance(mContext).getHeight(20);
		gridLp.leftMargin = DimensionsComputerUtil.getInstance(mContext).getWidth(20);
		gridLp.rightMargin = DimensionsComputerUtil.getInstance(mContext).getWidth(20);
		mAppsGridView = (GridView) mainView
				.findViewById(R.id.appsActivity_gridview);
		initLocalAppsList = (ArrayList<AppInfoModel>) PackageUtils
				.getAllInstalledApps(mContext);
		mAppListAdapter = new AppListAdapter(mContext, initLocalAppsList);
		mAppsGridView.setAdapter(mAppListAdapter);
		mAppsGridView.setColumnWidth(DimensionsComputerUtil.getInstance(mContext)
				.getWidth(108));
		// The grid shows this text instead of itself when the adapter has no items; it is added to
		// mainView so that it sits in the view hierarchy.
		TextView emptyview = new TextView(mContext);
		emptyview.setText(mContext.getResources().getString(
				R.string.empty_textview));
		mainView.addView(emptyview);
		mAppsGridView.setEmptyView(emptyview);
		mAppfocusView = (ImageView) mainView
				.findViewById(R.id.appsActivity_focusview);
		mAppsGridView.setLayoutParams(gridLp);
		initListener();
		mAppsGridView.setFocusable(true);
		mAppsGridView.requestFocus();
		// Runs last so that the dialog shows a view that is already fully built and has focus
		// requested.
		initDialog();
	}

	private void initDialog() {
		// The width is the cached screen width from the shared DimensionsComputerUtil, not the
		// dialog window's own measurement.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				DimensionsComputerUtil.getInstance(mContext).getScreenWidth(),
				ViewGroup.LayoutParams.MATCH_PARENT);
		dynamicAppDialog = new Dialog(
				mContext,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dynamicAppDialog.setContentView(mainView, lp);
		dynamicAppDialog.show();
	}

	private void initListener() {
		if (mAppfocusView == null)
			mAppfocusView = (ImageView) mainView
					.findViewById(R.id.appsActivity_focusview);
		mAppsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.v("dev.log", "all apps view item click..position:"
						+ position);
				// The clicked position indexes initLocalAppsList directly.
				AppInfoModel item = initLocalAppsList.get(position);
				PackageUtils.openModel(mContext, item);
			}
		});
		mAppsGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.v("dev.log", "gridview  item...select");
				dynamicFocus_index = position;
					getFocusMoveUtil().move(view, mAppfocusView, 0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mAppsGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				Log.v("dev.log", "gridview  focus......:" + hasFocus);
				if (hasFocus) {
					Log.v("dev.log", "gridview  focus......"
							+ dynamicFocus_index);
					if (mAppListAdapter != null) {
						mAppListAdapter.notifyDataSetChanged();
					}
					// Refreshing first means a shrunk list is clamped, for example index 12 with
					// 10 items becomes 9; with an empty list the index becomes -1.
					if (dynamicFocus_index > mAppListAdapter.getCount() - 1) {
						dynamicFocus_index = mAppListAdapter.getCount() - 1;
					}
					LogUtils.v("gridview  focus......" + dynamicFocus_index);
					// Children are the visible cells only.
					LinearLayout ll = (LinearLayout) mAppsGridView
							.getChildAt(dynamicFocus_index - mAppsGridView.getFirstVisiblePosition());
					getFocusMoveUtil().move(ll, mAppfocusView, 0);
				}
			}
		});
		mAppsGridView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean m_bKeyProcessed = false;
				// Back only resets state and is not consumed, so normal back handling still runs;
				// search is consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					app_checkInitState = 0;
					dynamicFocus_index = 0;
				} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					LogUtils.v("点击搜索键..................");
					m_bKeyProcessed = true;
				}

				return m_bKeyProcessed;
			}

		});
	}

	/**
	 * Creates a single FocusMoveUtil on first use and reuses it for every later focus move.
	 */
	private FocusMoveUtil getFocusMoveUtil() {
		if (fmu == null) {
			fmu = new FocusMoveUtil();
		}
		return fmu;
	}

	/**
	 * Stretches the background bitmap vertically so its height matches the screen height, keeps
	 * its width, then tiles it so it fills the view.
	 */
	private void adapterBg(View view) {
		Resources res = mContext.getResources();
		Bitmap bmp = BitmapFactory.decodeResource(res,
				R.drawable.apps_dialog_bg);
		Matrix matrix = new Matrix();
		DecimalFormat df = new DecimalFormat("###.000", DecimalFormatSymbols.getInstance(Locale.US));
		float heightMatrix = 1.0f;
		try 
		{
			// Ratio is rounded to three decimals, so 1080 over 720 gives 1.500, with a point
			// whatever the locale. If formatting or parsing fails, the scale stays 1.0.
			heightMatrix = Float.parseFloat(df.format(DimensionsComputerUtil.getInstance(mContext) .getScreenHeight() / (float) bmp.getHeight()));
		} catch (Exception e)
		{

		}
	
		matrix.postScale(1.0f, heightMatrix);
		// The scale matrix changes only the height, so a 720 px tall bitmap on a 1080 px high
		// screen becomes 1080 px tall.
		Bitmap mbitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
		BitmapDrawable bd = new BitmapDrawable(mbitmap);
		// Repeat tiling covers the width when the bitmap is narrower than the view.
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true);
		view.setBackgroundDrawable(bd);
	}
}

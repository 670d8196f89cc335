/*
 * Shows every installed app in a grid with a movable focus frame, opened by clicking and closed
 * with an animated back press. onCreate inflates the layout, builds the grid around one shared
 * list, registers two package receivers and scales the background. The install and uninstall
 * receivers edit that same list and refresh its adapter. onItemSelected records the selected
 * position, and onWindowFocusChanged uses it to put the focus frame back. onDestroy unregisters
 * the receivers that onCreate registered.
 */
package com.prirofen.launcher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirofen.launcher.Config;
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

public class AppsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	private GridView mAppsGridView;
	private AppListAdapter mAppListAdapter;
	private ArrayList<AppInfoModel> mAppsList;

	private ImageView mAppfocusView;

	private RelativeLayout mainView;

	private int index = 0;
	private final static int FINISH_ACTIVITY = 1;

	private static FocusMoveUtil focusMoveUtil;

	private AppInstallReceiver mAppInstallReceiver;
	private AppUninstallReceiver mAppUninstallReceiver;

	/**
	 * Handles FINISH_ACTIVITY by broadcasting CLOSE_AD_TIME and ignores any other message code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_ACTIVITY:
				Intent receiverIntent = new Intent(
						Config.Action.CLOSE_AD_TIME);
				sendBroadcast(receiverIntent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView adds the empty-grid text to mainView, so mainView must be inflated and set
		// before initView runs.
		mainView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.all_apps_activity, null);
		setContentView(mainView);
		initView();
		registerReceiver();
		mAppsGridView.setOnItemClickListener(this);
		mAppsGridView.setOnItemSelectedListener(this);
		
		adapterBg(mainView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only key presses are handled here; key releases and keys other than back fall through to
		// the default handling.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				LogUtils.v("应用界面点击返回.....");
				// The exit animation plays first, and finish waits for its end, so the grid can be
				// seen sliding out.
				Animation apps_view_dismiss_anim = AnimationUtils.loadAnimation(
						AppsActivity.this, R.anim.apps_out);
				mainView.startAnimation(apps_view_dismiss_anim);
				Intent receiverIntent = new Intent(
						Config.Action.CLOSE_AD_TIME);
				sendBroadcast(receiverIntent);
				apps_view_dismiss_anim
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								finish();
							}
						});
				// Returning true stops the default back handling, which would close the activity
				// before the animation ends.
				return true;
			default:
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		mAppsGridView = (GridView) findViewById(R.id.appsActivity_gridview);
		RelativeLayout.LayoutParams gridLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// All four margins and the column width go through DimensionsComputerUtil, so the layout
		// is sized by its scaling rather than by raw pixels.
		gridLp.topMargin = DimensionsComputerUtil.getInstance(this).getHeight(
				20);
		gridLp.bottomMargin = DimensionsComputerUtil.getInstance(this)
				.getHeight(20);
		gridLp.leftMargin = DimensionsComputerUtil.getInstance(this).getWidth(
				20);
		gridLp.rightMargin = DimensionsComputerUtil.getInstance(this).getWidth(
				20);

		mAppsGridView.setColumnWidth(DimensionsComputerUtil.getInstance(this)
				.getWidth(108));
		mAppsGridView.setLayoutParams(gridLp);

		// The adapter holds this same list, so the receivers' add and remove calls show up after
		// notifyDataSetChanged.
		mAppsList = new ArrayList<AppInfoModel>();
		mAppsList.addAll(PackageUtils.getAllInstalledApps(this));
		mAppListAdapter = new AppListAdapter(this, mAppsList);
		mAppsGridView.setAdapter(mAppListAdapter);

		TextView emptyview=new TextView(this);
		emptyview.setText(getResources().getString(R.string.empty_textview));
		mainView.addView(emptyview);
		// The grid shows this text in its place whenever the adapter has no items.
		mAppsGridView.setEmptyView(emptyview);
		
		mAppfocusView = (ImageView) findViewById(R.id.appsActivity_focusview);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// 回到app界面时刷新数据
			if (mAppListAdapter != null) {
				mAppListAdapter.notifyDataSetChanged();
			}
			// Clamps the saved position after apps were removed, e.g. index 5 with 3 apps becomes
			// 2; with no apps it becomes -1.
			if (index > mAppListAdapter.getCount() - 1) {
				index = mAppListAdapter.getCount() - 1;
			}
			// The cast requires grid items to have a LinearLayout root. Children are the visible
			// cells only, so the position is counted from the first visible one.
			LinearLayout ll = (LinearLayout) mAppsGridView.getChildAt(index - mAppsGridView.getFirstVisiblePosition());
			AppsActivity.getFocusMoveUtil().move(ll, mAppfocusView, 0);

		}
	}

	/**
	 * Creates the FocusMoveUtil on first use and then returns the same static instance to every
	 * caller.
	 */
	public static FocusMoveUtil getFocusMoveUtil() {
		if (focusMoveUtil == null) {
			focusMoveUtil = new FocusMoveUtil();
		}
		return focusMoveUtil;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mAppsList directly because the adapter was built from that list.
		AppInfoModel item = mAppsList.get(position);
		PackageUtils.openModel(this, item);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
		// Each time the screen resumes, it broadcasts APP_CHANGE.
		Intent appChangeIntent = new Intent();
		appChangeIntent.setAction(Config.Action.APP_CHANGE);
		this.sendBroadcast(appChangeIntent);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Saving the position lets onWindowFocusChanged move the frame back onto this cell when
		// focus returns.
		index = position;
		getFocusMoveUtil().move(view, mAppfocusView, 0);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}

	private void registerReceiver() {
		mAppUninstallReceiver = new AppUninstallReceiver();
		IntentFilter unInstallIntentFilter = new IntentFilter();
		unInstallIntentFilter.addAction(Config.Action.APP_UNINSTALL);
		registerReceiver(mAppUninstallReceiver, unInstallIntentFilter);

		mAppInstallReceiver = new AppInstallReceiver();
		IntentFilter installIntentFilter = new IntentFilter();
		installIntentFilter.addAction(Config.Action.APP_INSTALL);
		registerReceiver(mAppInstallReceiver, installIntentFilter);
	}

	private void unRegisterReceiver() {
		// Removes both registrations made in registerReceiver, which onCreate called.
		unregisterReceiver(mAppUninstallReceiver);
		unregisterReceiver(mAppInstallReceiver);
	}

	class AppInstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Intents with no package-name extra are ignored; a new app is added at the end of
				// the list.
				String packageName = intent.getStringExtra(Config.IntentKey.PACKAGE_NAME);
				if (packageName != null) {
					AppInfoModel addApp = PackageUtils
							.getAppInfoModelByPackageName(AppsActivity.this,
									packageName);
					mAppsList.add(addApp);
					mAppListAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {

			}
		}
	}

	class AppUninstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String packageName = intent.getStringExtra(Config.IntentKey.PACKAGE_NAME);
				if (packageName != null) {
					// Removes only the first entry whose name matches. The break stops the loop
					// right after the list is changed, so iteration does not continue over it.
					for (AppInfoModel inmodel : mAppsList) {
						if (inmodel.getPackageOrAcitivityName().equals(
								packageName)) {
							mAppsList.remove(inmodel);
							break;
						}
					}
					// Runs even when no entry matched, which only redraws the grid.
					mAppListAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {

			}
		}
	}
	
	private void adapterBg(View view){
		// Stretches the background only vertically, to the screen height; if the ratio can't be
		// parsed the scale stays at 1.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.apps_dialog_bg);  
        Matrix matrix = new Matrix();  
        float hight = 1f;
		// The ratio is rounded to three decimals, e.g. screen 1080 over bitmap 720 gives 1.500.
		// US symbols, so the decimal separator is the point that parseFloat reads in any locale.
		DecimalFormat df = new DecimalFormat("###.000", DecimalFormatSymbols.getInstance(Locale.US));
		try {
			hight = Float.parseFloat(df.format(DimensionsComputerUtil.getInstance(this).getScreenHeight() / (float) bitmap.getHeight()));
		} catch (Exception e) {}
        matrix.postScale(1,hight);  
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,true); 
        
        BitmapDrawable bd = new BitmapDrawable(bitmap);  
        // Repeat tiling fills whatever the bitmap does not cover, such as width beyond the
        // bitmap's own.
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);  
        bd.setDither(true); 
        
        view.setBackgroundDrawable(bd); 
	}
}

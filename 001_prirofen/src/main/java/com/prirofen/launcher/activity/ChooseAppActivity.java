/*
 * Lets the user pick an installed app that is not already on the caller's list, and returns it to
 * MainActivity. The list of all installed apps is loaded once, minus the apps passed in the APPS
 * extra, and install and uninstall broadcasts keep it current while the screen is open. A focus
 * image tracks the selected grid cell through a FocusMoveUtil shared by all instances. Clicking an
 * item starts MainActivity with the chosen app and the INDEX extra it was given, then finishes.
 * The receivers are registered in onCreate and unregistered in onDestroy, so each call must stay
 * paired with the other.
 */
package com.prirofen.launcher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.prirofen.launcher.Config;
import com.prirofen.launcher.Config.IntentKey;
import com.prirofen.launcher.R;
import com.prirofen.launcher.adapter.AppListAdapter;
import com.prirofen.launcher.model.AppInfoModel;
import com.prirofen.launcher.utils.DimensionsComputerUtil;
import com.prirofen.launcher.utils.FocusMoveUtil;
import com.prirofen.launcher.utils.LogUtils;
import com.prirofen.launcher.utils.PackageUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChooseAppActivity extends BaseActivity implements OnItemSelectedListener, OnItemClickListener {
    /**
     * Static and created lazily by getFocusMoveUtil, so it is shared by every instance of this
     * activity.
     */
    private static FocusMoveUtil fmu;
    private AppInstallReceiver mAppInstallReceiver;
    private AppUninstallReceiver mAppUninstallReceiver;
    private RelativeLayout mainView;
    private List<AppInfoModel> mChooseAppList = new ArrayList<>();
    private AppListAdapter mChooseAdapter;
    private ImageView mChooseAppFocusView;
    private GridView chooseAppActivity_gridView;
    private int currentHeight;
    private int FocusMoveHeight;
    /**
     * Adapter position of the selected cell, kept so onWindowFocusChanged can put the focus image
     * back on it.
     */
    private int index = 0;
    /**
     * Slot index from the caller's INDEX extra, passed back unchanged to MainActivity; -1 when the
     * extra is absent.
     */
    private int returnIndex = -1;
    /**
     * Set on the first back press so the exit animation starts only once.
     */
    private boolean ifActivityFinish = false;

    class AppUninstallReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String unInstallAppPackage = intent.getStringExtra(IntentKey.PACKAGE_NAME);
            if (unInstallAppPackage != null) {
                // Removes only the first entry with a matching name. The break leaves the for-each
                // loop right after the removal, before the iterator can fail on the changed list.
                for (AppInfoModel inmodel : ChooseAppActivity.this.mChooseAppList) {
                    if (inmodel.getPackageOrAcitivityName().equals(unInstallAppPackage)) {
                        ChooseAppActivity.this.mChooseAppList.remove(inmodel);
                        break;
                    }
                }
                // Runs even when nothing matched, which only redraws the grid.
                ChooseAppActivity.this.mChooseAdapter.notifyDataSetChanged();
            }
        }
    }

    class AppInstallReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String installAppPackage = intent.getStringExtra(IntentKey.PACKAGE_NAME);
            if (installAppPackage != null) {
                // Appends at the end of the list without checking whether the package is already
                // in it.
                ChooseAppActivity.this.mChooseAppList.add(PackageUtils.getAppInfoModelByPackageName(ChooseAppActivity.this, installAppPackage));
                ChooseAppActivity.this.mChooseAdapter.notifyDataSetChanged();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mainView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.choose_activity, null);
        setContentView(this.mainView);
        // initView must run before the listeners are set, because it assigns the grid.
        initView();
        registerReceiver();
        this.chooseAppActivity_gridView.setOnItemClickListener(this);
        this.chooseAppActivity_gridView.setOnItemSelectedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        ImageView mChooseBgImg = (ImageView) findViewById(R.id.bg_img);
        // The cut_line bitmap repeats horizontally only; the null Y mode leaves it untiled
        // vertically.
        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.cut_line));
        drawable.setTileModeXY(TileMode.REPEAT, null);
        drawable.setDither(true);
        mChooseBgImg.setBackgroundDrawable(drawable);
        ImageView selectTitle = (ImageView) findViewById(R.id.select_title);
        RelativeLayout select_title_layout = (RelativeLayout) findViewById(R.id.add_app_up_view);
        RelativeLayout add_app_down_view = (RelativeLayout) findViewById(R.id.add_app_down_view);
        // Base height for this layout: the title band is this tall, and the lower area starts a
        // quarter of it further down.
        this.currentHeight = DimensionsComputerUtil.getInstance(this).getHeight();
        LayoutParams select_title_layout_LP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        select_title_layout_LP.height = this.currentHeight;
        select_title_layout.setLayoutParams(select_title_layout_LP);
        LayoutParams select_title_LP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        select_title_LP.addRule(RelativeLayout.CENTER_IN_PARENT);
        selectTitle.setLayoutParams(select_title_LP);
        LayoutParams add_app_down_viewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        add_app_down_viewParams.addRule(RelativeLayout.BELOW, R.id.add_app_up_view);
        add_app_down_viewParams.topMargin = this.currentHeight / 4;
        add_app_down_view.setLayoutParams(add_app_down_viewParams);
        this.chooseAppActivity_gridView = (GridView) findViewById(R.id.selectApps_gridview);
        this.mChooseAppList.clear();
        // Starts from every installed app and then drops those the caller already shows.
        this.mChooseAppList.addAll(PackageUtils.getAllInstalledApps(this));
        ArrayList<AppInfoModel> appList = getIntent().getParcelableArrayListExtra(IntentKey.APPS);
        LogUtils.e("ChooseAppActivity list:" + appList.size());
        // removeAll uses equals, so only models equal to those in the APPS extra are removed.
        this.mChooseAppList.removeAll(appList);
        this.returnIndex = getIntent().getIntExtra(IntentKey.INDEX, -1);
        this.mChooseAdapter = new AppListAdapter(this, this.mChooseAppList);
        this.chooseAppActivity_gridView.setAdapter(this.mChooseAdapter);
        this.mChooseAppFocusView = (ImageView) findViewById(R.id.selectFocusview);
        TextView textNoApp = new TextView(this);
        textNoApp.setText(getResources().getString(R.string.empty_textview));
        ((ViewGroup) this.chooseAppActivity_gridView.getParent()).addView(textNoApp);
        this.chooseAppActivity_gridView.setEmptyView(textNoApp);
        // Vertical offset for the focus image: the title band plus the lower view's top margin. If
        // the height is 200, the offset is 200 + 50 = 250.
        this.FocusMoveHeight = this.currentHeight + (this.currentHeight / 4);
    }

    private void registerReceiver() {
        this.mAppUninstallReceiver = new AppUninstallReceiver();
        IntentFilter unInstallIntentFilter = new IntentFilter();
        unInstallIntentFilter.addAction(Config.Action.APP_UNINSTALL);
        registerReceiver(this.mAppUninstallReceiver, unInstallIntentFilter);
        this.mAppInstallReceiver = new AppInstallReceiver();
        IntentFilter installIntentFilter = new IntentFilter();
        installIntentFilter.addAction(Config.Action.APP_INSTALL);
        registerReceiver(this.mAppInstallReceiver, installIntentFilter);
    }

    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (this.mChooseAdapter != null) {
                // Redraws the cells so the focus image is placed on views that reflect the current
                // list.
                this.mChooseAdapter.notifyDataSetChanged();
            }
            // Clamps the index to the last item in case apps were removed while focus was
            // elsewhere. With an empty grid it becomes -1, and getChildAt returns null. Children
            // are the visible cells only, so the position is counted from the first visible one.
            if (this.index > this.chooseAppActivity_gridView.getCount() - 1) {
                this.index = this.chooseAppActivity_gridView.getCount() - 1;
            }
            getFocusMoveUtil().move((LinearLayout) this.chooseAppActivity_gridView.getChildAt(this.index - this.chooseAppActivity_gridView.getFirstVisiblePosition()), this.mChooseAppFocusView, this.FocusMoveHeight);
        }
    }

    public static FocusMoveUtil getFocusMoveUtil() {
        // Not synchronized; callers are expected to be on the UI thread.
        if (fmu == null) {
            fmu = new FocusMoveUtil();
        }
        return fmu;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Stores the position so focus can be restored after the window regains focus.
        this.index = position;
        getFocusMoveUtil().move(view, this.mChooseAppFocusView, this.FocusMoveHeight);
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The flag makes repeated presses during the exit animation start only one animation. The
        // event is consumed, so finish() happens only when the animation ends.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.v("应用界面点击返回.....");
            if (!this.ifActivityFinish) {
                this.ifActivityFinish = true;
                Animation apps_view_dismiss_anim = AnimationUtils.loadAnimation(this, R.anim.apps_out);
                this.mainView.startAnimation(apps_view_dismiss_anim);
                apps_view_dismiss_anim.setAnimationListener(new AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        ChooseAppActivity.this.finish();
                    }
                });
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this, MainActivity.class);
        // Reads the model at the clicked position from the same list the adapter shows, so the
        // position and the list stay in step.
        intent.putExtra(IntentKey.APP, this.mChooseAppList.get(position));
        intent.putExtra(IntentKey.INDEX, this.returnIndex);
        startActivity(intent);
        // Applied right after startActivity, so the outgoing and incoming screens use these
        // animations instead of the defaults.
        overridePendingTransition(R.anim.apps_out, R.anim.center_bar_in);
        finish();
    }

    private void unRegisterReceiver() {
        // Both receivers are registered in onCreate, so this runs once for each registration.
        unregisterReceiver(this.mAppUninstallReceiver);
        unregisterReceiver(this.mAppInstallReceiver);
    }
}

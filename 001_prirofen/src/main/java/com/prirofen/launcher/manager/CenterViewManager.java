/*
 * Manages the horizontal row of app tiles in the launcher's center area. It builds ItemView
 * children inside mMainView, tracks which tile has focus, slides a focus frame to that tile and
 * places the app's title under it. A focus change goes through startScoll, which waits 100 ms,
 * then to scollToFocusView. When that animation ends it posts MOVE_BOTTON_VIEW, so the title and
 * ViewListener.onViewFocused update only after the frame stops. Edit mode is entered and left
 * through a dialog. Entering pads the row with add tiles up to MAX_APP_COUNT and shows delete
 * marks. Leaving strips the add tiles and saves tiles from index 3 onward to SharedPreferences,
 * keyed by position.
 */
package com.prirofen.launcher.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirofen.launcher.App;
import com.prirofen.launcher.Config;
import com.prirofen.launcher.R;
import com.prirofen.launcher.model.AddAppInfoModel;
import com.prirofen.launcher.model.AppInfoModel;
import com.prirofen.launcher.model.ConfigAppInfoModel;
import com.prirofen.launcher.utils.AlertUtils;
import com.prirofen.launcher.utils.DimensionsComputerUtil;
import com.prirofen.launcher.utils.LogUtils;
import com.prirofen.launcher.utils.PackageUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 主界面中间view管理类
 */
public class CenterViewManager implements View.OnClickListener, View.OnFocusChangeListener,
		ViewTreeObserver.OnGlobalLayoutListener, View.OnKeyListener {

	/**
	 * Every loop in this class casts each child to ItemView, so any other view type added here
	 * would throw ClassCastException.
	 */
	public LinearLayout mMainView;
	private LinearLayout mMainViewChildView;
	public ImageView mFocusView;

	private RelativeLayout mCenterViewBottomView;

	private LinearLayout.LayoutParams mCenterViewBottomViewLp;
	private LinearLayout.LayoutParams mCenterViewChildViewLp;

	private RelativeLayout.LayoutParams mFocusViewLp;
	private RelativeLayout.LayoutParams mMainViewLp;
	private LinearLayout.LayoutParams mTitleViewLp;
	
	private RelativeLayout.LayoutParams mTitleLp;

	/**
	 * Read by ItemView.refresh to decide whether to draw the delete overlay, and by onKey to block
	 * the down key.
	 */
	private boolean mEditModel = false;
	/**
	 * Upper bound for the positional add, refresh and remove methods. It is also the row length
	 * that edit mode pads to with add tiles.
	 */
	private static int MAX_APP_COUNT = 6;
	/**
	 * Set from the tile's index in scollToFocusView. After tiles are removed it can pass the child
	 * count, which getFocusIndex clamps to 0.
	 */
	public int mFocusIndex = 0;
	/**
	 * One-shot suppression flag: when false, the next delayed scroll is skipped and the flag is
	 * set back to true.
	 */
	private boolean mIfIconMove = true;
	private int mBaseWidth;
	private int mBaseHeight;
	private TextView mTitleView;
	private ViewListener mViewListener;
	private ArrayList<AppInfoModel> mList;
	private RelativeLayout mTextViewLayout;
	private static boolean onGlobalLayout = false;
	/**
	 * Counts tiles built so far in a batch; ItemView.refresh draws the left divider only while it
	 * is 0, so only the first tile in a batch gets both dividers.
	 */
	public int addIconStateNum = 0;
	/**
	 * Created lazily in removeAppInfoByPackageName; removeAppInfo and refreshViewPerf always
	 * replace it with a fresh editor.
	 */
	private SharedPreferences.Editor mAddDeletEditor;
	private ImageView translucentImg;

	private Context mContext;
	
	public CenterViewManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Looks up every view this manager drives from the inflated center layout; the other methods
	 * assume this constructor was used, as the single-argument one leaves all views null.
	 */
	public CenterViewManager(Context context, View mMainCenterLayout) {
		this.mContext = context;
		mTitleView = (TextView) mMainCenterLayout.findViewById(R.id.title_text);
		translucentImg = (ImageView)mMainCenterLayout.findViewById(R.id.translucent_img);
		
		mMainView = (LinearLayout) mMainCenterLayout.findViewById(R.id.main_layout);
		mMainViewChildView = (LinearLayout) mMainCenterLayout.findViewById(R.id.main_centerview_childview);

		
		mFocusView = (ImageView) mMainCenterLayout.findViewById(R.id.image_focus);
		mCenterViewBottomView = (RelativeLayout) mMainCenterLayout.findViewById(R.id.main_centerview_bottomview);
		mTextViewLayout = (RelativeLayout) mMainCenterLayout.findViewById(R.id.title_text_view);
		mMainView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		mBaseWidth = DimensionsComputerUtil.getInstance(mContext).getWidth();
		mBaseHeight = DimensionsComputerUtil.getInstance(mContext).getHeight();
		// Forces the icon box to be square, using the width for both sides.
		if (mBaseHeight != mBaseWidth) {
			mBaseHeight = mBaseWidth;
		}
		
		//背景拉伸
		Bitmap navBg=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nav_bg);
    	// Scales the nav background only vertically, so its height matches the value
    	// DimensionsComputerUtil gives for 189; the tiled drawable then fills the width.
    	Matrix matrix = new Matrix();//记录缩放比例
    	float scale_y=1;
    	// US symbols keep the decimal point a dot, so parseFloat accepts the three-decimal string
    	// in any locale; if anything fails, scale_y stays 1. Example: a result of 252 over a
    	// 126-pixel bitmap gives 2.000.
    	DecimalFormat df = new DecimalFormat("###.000", DecimalFormatSymbols.getInstance(Locale.US));
    	try {
			scale_y = Float.parseFloat(df.format((float)DimensionsComputerUtil.getInstance(mContext).getHeight(189)/(float)navBg.getHeight()));
			
		} catch (Exception e) {
		}
    	matrix.postScale(1, scale_y);
    	Bitmap scaledNavBg=Bitmap.createBitmap(navBg, 0, 0,navBg.getWidth(), navBg.getHeight(), matrix, true);
    	BitmapDrawable bd=new BitmapDrawable(scaledNavBg);
    	bd.setTileModeXY(Shader.TileMode.REPEAT , Shader.TileMode.REPEAT );
    	bd.setDither(true);
    	mMainViewChildView.setBackgroundDrawable(bd);
    	
		// Reused and mutated by scollToFocusView on every focus move rather than rebuilt.
		mFocusViewLp = new RelativeLayout.LayoutParams(DimensionsComputerUtil.getInstance(mContext).getWidth(208),
				DimensionsComputerUtil.getInstance(mContext).getHeight(139));

		mMainViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		mMainView.setLayoutParams(mMainViewLp);

		mCenterViewBottomViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DimensionsComputerUtil.getInstance(mContext).getHeight(139));
		mCenterViewBottomView.setLayoutParams(mCenterViewBottomViewLp);

		mCenterViewChildViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DimensionsComputerUtil.getInstance(mContext).getHeight(189));
		mMainViewChildView.setLayoutParams(mCenterViewChildViewLp);
		
		
		// Applied to mTextViewLayout later, in refreshViewTitleView, not here.
		mTitleViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DimensionsComputerUtil.getInstance(mContext).getHeight(49));
		
		
		mTitleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mTitleLp.addRule(RelativeLayout.CENTER_VERTICAL);

		mTitleView.setLayoutParams(mTitleLp);
		

		mTitleView.setTextSize(DimensionsComputerUtil.getInstance(mContext).getTextSize(30));
	}

	public void addAppInfo(AppInfoModel appInfo) {
		if (appInfo != null) {
			mMainView.addView(getItemViewByAppInfoModel(appInfo));
		}
	}

	/**
	 * Every tile shares this manager as its focus, click and key listener, so the callbacks below
	 * see all tiles.
	 */
	public ItemView getItemViewByAppInfoModel(AppInfoModel appInfo) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DimensionsComputerUtil.getInstance(mContext).getWidth(210),
				DimensionsComputerUtil.getInstance(mContext).getHeight(139));
		ItemView itemView = new ItemView(mContext, appInfo);
		itemView.setFocusable(true);
		itemView.setOnFocusChangeListener(this);
		itemView.setOnClickListener(this);
		itemView.setOnKeyListener(this);
		itemView.setLayoutParams(lp);
		return itemView;
	}

	/**
	 * 添加view到指定位置
	 * 
	 * @param appInfo
	 * @param position
	 *            如果已经有view，则position不能小于0且不能大于最大个数
	 */
	public void addAppInfo(AppInfoModel appInfo, int position) {
		// An add placeholder already at the position is replaced; any other tile there shifts
		// right. Example: 4 apps plus 2 add tiles, inserting at 4 removes the add tile and leaves
		// 6 children. The new tile is then focused.
		if (appInfo != null && position < MAX_APP_COUNT && position >= 0) {
			ItemView itemView = (ItemView) mMainView.getChildAt(position);
			if (itemView != null) {
				AppInfoModel focuseAppModel = itemView.getAppInfoModel();
				if (focuseAppModel instanceof AddAppInfoModel) {
					mMainView.removeViewAt(position);
				}
			}
			mMainView.addView(getItemViewByAppInfoModel(appInfo), position);
			setFoucsIndex(position);
		}
	}

	/**
	 * 对比appinfo 刷新状态
	 * 
	 * @param appInfo
	 */
	public void refreshItemView(AppInfoModel appInfo) {
		if (appInfo != null) {
			int countView = mMainView.getChildCount();
			// If no tile's model equals appInfo, index stays at the child count; getChildAt
			// returns null there, or the range check fails at a full row, so nothing is refreshed.
			int index = countView;
			for (int i = 0; i < countView; i++) {
				ItemView itemView = (ItemView) mMainView.getChildAt(i);
				if (itemView.getAppInfoModel().equals(appInfo)) {
					index = i;
					break;
				}
			}
			refreshItemView(appInfo, index);
		}
	}

	/**
	 * 刷新指定位置的view
	 * 
	 * @param appInfo
	 * @param index
	 */
	public void refreshItemView(AppInfoModel appInfo, int index) {
		if (appInfo != null && index < MAX_APP_COUNT && index >= 0) {
			ItemView itemView = (ItemView) mMainView.getChildAt(index);
			if (itemView != null) {
				// Swaps the model and rebuilds the tile's children in place, so the view and its
				// listeners are kept.
				itemView.appInfo = appInfo;
				itemView.refresh();
			}
		}
	}

	/**
	 * 删除appinfo
	 * 
	 * @param appInfo
	 */

	public void removeAppInfo(AppInfoModel appInfo) {
		if (appInfo != null) {
			removeAppInfoByPackageName(appInfo.getPackageOrAcitivityName());
		}
	}

	/**
	 * 按包名删除
	 * 
	 * @param packageName
	 */
	public void removeAppInfoByPackageName(String packageName) {
		if (packageName != null && packageName.trim().length() != 0) {
			int itemCount = mMainView.getChildCount();
			for (int i = 0; i < itemCount; i++) {
				ItemView itemView = (ItemView) mMainView.getChildAt(i);
				AppInfoModel infoModel = itemView.getAppInfoModel();
				if (itemView != null && packageName.equals(infoModel.getPackageOrAcitivityName())) {
					// Configured apps stay in the row. They are flagged as not installed and their
					// icon is reloaded, so refresh draws them at alpha 30.
					if (infoModel instanceof ConfigAppInfoModel) {// 如果是配置的app，删除后可恢复
						((ConfigAppInfoModel) itemView.getAppInfoModel()).setInstall(false);
						((ConfigAppInfoModel) itemView.getAppInfoModel()).setIcon(PackageUtils.getIconByPakcageName(mContext, packageName));
						itemView.refresh();
						return;
					} else {
						// Other apps lose their tile, and the preference keyed by that tile's
						// index is removed. Only the first match is handled, because both branches
						// return.
						mMainView.removeViewAt(i);
						LogUtils.i("remove_recerver", "" + i);

						if (mAddDeletEditor == null) {
							mAddDeletEditor = mContext.getSharedPreferences(Config.SharedPreferencesName, Context.MODE_PRIVATE).edit();
						}
						mAddDeletEditor.remove("" + i);
						mAddDeletEditor.commit();
						return;
					}
				}
			}
		}
	}

	/**
	 * 删除指定位置的view
	 * 
	 * @param position
	 */
	public void removeAppInfo(int position) {
		if (position < MAX_APP_COUNT && position >= 0) {
			mMainView.removeViewAt(position);
			mAddDeletEditor = mContext.getSharedPreferences(Config.SharedPreferencesName, Context.MODE_PRIVATE).edit();
			mAddDeletEditor.remove("" + position);
			LogUtils.i("remove", "----" + position + "---");
			mAddDeletEditor.commit();
			// In edit mode an add placeholder refills the slot so the row keeps its length.
			// ItemView.refresh draws the add resource for any AddAppInfoModel, so no icon is set
			// here.
			if (mEditModel) {// 如果是编辑模式 则添加加号按钮

				mMainView.addView(getItemViewByAppInfoModel(new AddAppInfoModel()), position);
				setFoucsIndex(position);
			}
		}
	}

	/**
	 * 添加appinfo列表
	 * 
	 * @param appList
	 */
	public void addAppInfoList(List<AppInfoModel> appList) {
		if (appList != null) {
			LogUtils.e("addAppInfoList:" + appList.size());
			// Reset before the batch and incremented after each add, so only the first tile gets a
			// left divider.
			addIconStateNum = 0;
			for (AppInfoModel appInfoModel : appList) {
				addAppInfo(appInfoModel);
				addIconStateNum = addIconStateNum + 1;
			}
		}
	}

	public ArrayList<AppInfoModel> getAppInfoList() {
		// Add placeholders are left out; a fresh list is built and stored in mList on each call.
		mList = new ArrayList<AppInfoModel>();
		int itemCount = mMainView.getChildCount();
		for (int i = 0; i < itemCount; i++) {
			ItemView itemView = (ItemView) mMainView.getChildAt(i);
			if (itemView != null && !(itemView.getAppInfoModel() instanceof AddAppInfoModel)) {
				mList.add(itemView.getAppInfoModel());
			}
		}
		return mList;
	}

	public AppInfoModel getCurrentInfoModel(int index) {
		AppInfoModel appInfoModel = null;
		try {
			// For an out-of-range index getChildAt returns null, and the call on it throws; the
			// catch turns that into a null result.
			appInfoModel = ((ItemView) mMainView.getChildAt(index)).getAppInfoModel();
		} catch (Exception e) {
		}
		return appInfoModel;
	}

	public int getFocusIndex() {
		if (mFocusIndex >= mMainView.getChildCount()) {
			return 0;
		} else {
			return mFocusIndex;
		}
	}

	/**
	 * 设置焦点
	 * 
	 * @param position
	 */
	public void setFoucsIndex(int position) {
		// Clamps to the range 0 to child count minus 1; example: position 9 with 4 children
		// becomes 3.
		if (position < 0) {
			position = 0;
		}
		if (position >= mMainView.getChildCount()) {
			position = mMainView.getChildCount() - 1;
		}
		ItemView itemView = (ItemView) mMainView.getFocusedChild();
		// Asking for focus on the tile that already has it would not fire onFocusChange, so the
		// scroll is started directly.
		if (itemView != null && position == mMainView.indexOfChild(itemView)) {
			startScoll(itemView);
		} else {
			mMainView.getChildAt(position).requestFocus();
		}
	}

	public boolean isEditMode() {
		return mEditModel;
	}

	/**
	 * One tile of the row, holding its model and rebuilding its icon, delete mark and divider
	 * children from it.
	 */
	public class ItemView extends RelativeLayout {

		private AppInfoModel appInfo;
		private ImageView deleteView;

		public ItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ItemView(Context context, AppInfoModel appInfo) {
			super(context);
			this.appInfo = appInfo;
			refresh();
		}

		public void refresh() {
			// All children are dropped and rebuilt on each refresh, so the order of calls to
			// refresh never stacks duplicate children.
			this.removeAllViewsInLayout();

			ImageView imageView = new ImageView(getContext());

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (appInfo instanceof AddAppInfoModel) {
				imageView.setImageResource(R.drawable.icon_add_app);
			} else {
				if (appInfo.getIcon() != null) {
					Drawable d = appInfo.getIcon();
					// setAlpha changes the drawable itself, so the else branch restores 255 when
					// the same drawable is shown again after reinstall.
					if (appInfo instanceof ConfigAppInfoModel&&!((ConfigAppInfoModel) appInfo).isInstall()) {// 系统配置的app,如果用户删除则进行特殊处理,icon灰色显示
						d.setAlpha(30);
					}
					else
						d.setAlpha(255);
					imageView.setImageDrawable(d);
				}
			}
			LayoutParams layoutParams = new LayoutParams(mBaseWidth,mBaseHeight);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			ImageView imageBgView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageBgView.setFocusable(false);
			imageBgView.setBackgroundResource(R.drawable.app_icon_bg);
			
			addView(imageView, layoutParams);
		
			// The delete overlay appears only in edit mode and only for models that allow
			// deletion.
			if (mEditModel && appInfo.isCanDelete()) {// 可删除的内容才进行删除处理
				deleteView = new ImageView(getContext());
				LayoutParams lp1 = new LayoutParams(DimensionsComputerUtil.getInstance(mContext).getWidth(161),
						DimensionsComputerUtil.getInstance(mContext).getHeight(164));
				deleteView.setBackgroundResource(R.drawable.icon_delete);
				lp1.addRule(CENTER_IN_PARENT);
				addView(deleteView, lp1);
			} else {
				removeView(deleteView);
			}
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					DimensionsComputerUtil.getInstance(mContext).getHeight(139));

			llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			ImageView left = new ImageView(getContext());
			left.setBackgroundResource(R.drawable.center_line);

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					DimensionsComputerUtil.getInstance(mContext).getHeight(139));
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ImageView right = new ImageView(getContext());
			right.setBackgroundResource(R.drawable.center_line);
			// The first tile of a batch gets dividers on both sides and every later tile only a
			// right one, so adjacent tiles share one divider.
			if (addIconStateNum == 0) {
				addView(left, llp);
				addView(right, rlp);
			} else {
				addView(right, rlp);
			}
		}

		public AppInfoModel getAppInfoModel() {
			return appInfo;
		}

		public int getIndex() {
			return mMainView.indexOfChild(ItemView.this);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			LogUtils.e("launcher子view..onLayout:" + mFocusIndex);
			// Keeps the frame on the focused tile when layout moves it. The second branch handles
			// mFocusIndex at or past the last tile, for example after a removal, by moving the
			// frame to the last tile.
			if (changed && mFocusIndex == getIndex()) {
				scollToFocusView(this);
			} else if (mFocusIndex >= mMainView.getChildCount() - 1 && getIndex() == (mMainView.getChildCount() - 1)) {
				scollToFocusView(this);
			}
		}

	}

	private ItemView currentToView;
	/**
	 * Used only to delay and debounce scrolls; bound to the thread that built this manager.
	 */
	private Handler mHandler = new Handler() {
	};

	/**
	 * Callbacks to the owner of the row; onViewFocused fires only after the focus slide has ended.
	 */
	public interface ViewListener {

		/**
		 * 点击事件
		 * 
		 * @param itemView
		 * @param editModel
		 */
		public void onViewClick(ItemView itemView, boolean editModel);

		/**
		 * 获得焦点
		 * 
		 * @param model
		 */
		public void onViewFocused(ItemView model);

		public void onViewModelChanged(boolean editModel);
	}

	@Override
	public void onClick(View v) {
		if (mViewListener != null && v instanceof ItemView) {
			// The edit flag is passed so the listener can choose between launching and deleting.
			mViewListener.onViewClick(((ItemView) v), mEditModel);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (hasFocus) {
			mMainView.invalidate();
			// The first focus gain clears the app-wide animation flag.
			if (App.ifAppsAnim) {
				App.ifAppsAnim = false;
			}
			LogUtils.v("焦点发生变化...." + ((ItemView) v).getAppInfoModel().getAppName());
			startScoll((ItemView) v);
		}
	}

	private void startScoll(final ItemView itemView) {

		// Cancelling pending posts means rapid key presses animate only to the last tile, 100 ms
		// after the final press.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogUtils.e("getIfIconMove().." + getIfIconMove());
				if (getIfIconMove()) {
					scollToFocusView(itemView);
				} else {
					setIfIconMove(true);// 联动焦点位置不滑动
				}
			}
		}, 100);

	}

	private void scollToFocusView(ItemView toView) {
		if (toView != null) {
			// fromx is -1 until the first move, so the first slide starts at the target's own left
			// and has zero length.
			if (fromx == -1) {
				fromx = toView.getLeft();
			}
			
			currentToView = toView;
			currentToView.setFocusable(true);
			currentToView.setFocusableInTouchMode(true);
			currentToView.setClickable(true);
			currentToView.requestFocus();
			LogUtils.e("-----scollFocusView:" + toView.getAppInfoModel().getAppName() + "----:" + toView.getLeft());
			mFocusIndex = toView.getIndex();
			// The first tile gets a 206-unit frame with 3-unit margins; the others get a 208-unit
			// frame shifted 2 units left.
			if (mFocusIndex == 0) {
				mFocusViewLp.leftMargin = DimensionsComputerUtil.getInstance(mContext).getWidth(3);
				mFocusViewLp.width = DimensionsComputerUtil.getInstance(mContext).getWidth(206);
				mFocusViewLp.rightMargin = DimensionsComputerUtil.getInstance(mContext).getWidth(3);
			} else {
				mFocusViewLp.leftMargin = DimensionsComputerUtil.getInstance(mContext).getWidth(-2);
				mFocusViewLp.width = DimensionsComputerUtil.getInstance(mContext).getWidth(208);
				mFocusViewLp.rightMargin = DimensionsComputerUtil.getInstance(mContext).getWidth(0);
			}
			mFocusView.setLayoutParams(mFocusViewLp);
			// The title is hidden while the frame slides and shown again by refreshViewTitleView
			// once MOVE_BOTTON_VIEW is handled.
			mTitleView.setVisibility(View.INVISIBLE);
			// Slides from the previous tile's left to this tile's left, relative to the frame's
			// layout position; fillAfter keeps it at the end point.
			Animation mFocusViewAnimation = new TranslateAnimation(fromx, toView.getLeft(), 0, 0);
			mFocusViewAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mFocusView.setBackgroundResource(R.drawable.nav_focus);
					mhandelr.sendEmptyMessage(MOVE_BOTTON_VIEW);
				}
			});
			mFocusViewAnimation.setDuration(300);
			mFocusViewAnimation.setFillAfter(true);
			mFocusViewAnimation.setFillEnabled(true);
			
			
			Animation mTextBgAnimation = new TranslateAnimation(0, 10, 0, 0);
			mTextBgAnimation.setDuration(600);
			mTextBgAnimation.setFillAfter(true);
			mTextBgAnimation.setFillBefore(false);
			
			mMainView.invalidate();
			mFocusView.invalidate();
			mTitleView.invalidate();
			mFocusView.startAnimation(mFocusViewAnimation);
			translucentImg.startAnimation(mTextBgAnimation);
			// Saved so the next slide starts where this one ends.
			fromx = toView.getLeft();
		}
	}

	/**
	 * Message code for the update after the slide; only its distinctness within mhandelr matters.
	 */
	private static final int MOVE_BOTTON_VIEW = 74565;

	private Handler mhandelr = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MOVE_BOTTON_VIEW:
				// Reads currentToView when the message is handled, so after quick moves it uses
				// the latest target.
				refreshViewTitleView(currentToView);
				if (mViewListener != null) {
					mViewListener.onViewFocused(currentToView);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Last x the frame slid to; -1 means no slide has happened yet.
	 */
	private int fromx = -1;
	private boolean doRivise = false;
	private ItemView riviseItem = null;

	private void refreshViewPerf() {
		// Runs on a new thread. With more than 3 tiles it clears all saved keys and then writes
		// each tile's package or activity name from index 3 on, keyed by index. Example: 5 tiles
		// give keys 3 and 4; with 3 or fewer nothing is cleared or written.
		new Thread() {
			public void run() {
				LogUtils.i("refreshView", "begin-------------");
				mAddDeletEditor = mContext.getSharedPreferences(Config.SharedPreferencesName, Context.MODE_PRIVATE).edit();
				if (mMainView.getChildCount() > 3) {
					mAddDeletEditor.clear();
					mAddDeletEditor.commit();
				}

				for (int i = 3; i < mMainView.getChildCount(); i++) {
					mAddDeletEditor.putString("" + i, ((ItemView) mMainView.getChildAt(i)).getAppInfoModel().getPackageOrAcitivityName());
					mAddDeletEditor.commit();
					LogUtils.e("mAddDeletEditor:",
							((ItemView) mMainView.getChildAt(i)).getAppInfoModel().getPackageOrAcitivityName() + "---"
									+ i);
				}

			};
		}.start();
		
	}

	public void refreshViewTitleView(int index) {
		// Uses the tile at mFocusIndex.
		ItemView itemView = (ItemView) mMainView.getChildAt(mFocusIndex);
		if (itemView != null) {
			refreshViewTitleView(itemView);
		}
	}

	public void refreshViewTitleView(ItemView itemView) {
		mTitleView.setText(itemView.getAppInfoModel().getAppName());
		int left_margin = 0;

		int title_width = (int) mTitleView.getPaint().measureText(mTitleView.getText().toString());
		int focus_width = mFocusView.getMeasuredWidth();
		// Half the difference between the text and frame widths. Example: text 300, frame 200,
		// tile left 420 gives width 50 and a left margin of 370, centering the text under the
		// frame.
		int width = (title_width - focus_width) / 2;
		mTitleViewLp.gravity = Gravity.LEFT;// 左
		mTitleViewLp.width = title_width;
		
		// With a full row and text wider than the frame, the last tile's title is pinned right and
		// the first tile's left, each with margin 5, so it stays on screen.
		if (mMainView.getChildCount() == MAX_APP_COUNT && itemView == mMainView.getChildAt(MAX_APP_COUNT - 1)
				&& width > 0) {// 点击最后一个
			mTitleViewLp.gravity = Gravity.RIGHT;
			mTitleViewLp.rightMargin = 5;
		} else if (mMainView.getChildCount() == MAX_APP_COUNT && itemView.getIndex() <= 0 && width > 0) {
			mTitleViewLp.leftMargin = 5;
		} else {
			left_margin = itemView.getLeft() - width;
			mTitleViewLp.leftMargin = left_margin;
		}
		mTextViewLayout.setLayoutParams(mTitleViewLp);
		mTextViewLayout.invalidate();
		mTitleView.setLayoutParams(mTitleLp);
		mTitleView.setVisibility(View.VISIBLE);
	}

	public void setViewListener(ViewListener viewListener) {
		this.mViewListener = viewListener;
	}

	public void setEditModel(boolean editModel) {

		// Nothing happens when the mode is unchanged. Otherwise state changes only inside the
		// Runnable handed to AlertUtils.alert with the dialog.
		if (mEditModel == editModel) {
		} else {
			if (editModel) {

				AlertUtils.alert(mContext, R.string.dialog_delete_app_icon_title, R.string.dialog_delete_app_icon_message,
						new Runnable() {
							@Override
							public void run() {
								
								mEditModel = editModel;
								int beforeAppSize = mMainView.getChildCount();
								// Pads the row to MAX_APP_COUNT with add tiles; example: 4 apps
								// get 2 add tiles.
								if (beforeAppSize < MAX_APP_COUNT) {
									int addAppInfoModelCount = MAX_APP_COUNT - beforeAppSize;
									Drawable mAddAppDrawable = mContext.getResources().getDrawable(R.drawable.icon_add_app);
									for (int i = 0; i < addAppInfoModelCount; i++) {
										AddAppInfoModel addAppInfoModel = new AddAppInfoModel();
										addAppInfoModel.setIcon(mAddAppDrawable);
										addAppInfo(addAppInfoModel);
									}
								}
								refreshView();
								if (mViewListener != null) {
									mViewListener.onViewModelChanged(mEditModel);
								}
							}
						});
			} else {
				AlertUtils.alert(mContext, R.string.dialog_delete_app_icon_title, R.string.dialog_delete_app_icon_exit_message,
						new Runnable() {
							@Override
							public void run() {
								
								mEditModel = editModel;
								for (int i = 0; i < mMainView.getChildCount(); i++) {
									ItemView itemView = (ItemView) mMainView.getChildAt(i);
									if (itemView.getAppInfoModel() instanceof AddAppInfoModel) {
										mMainView.removeViewAt(i);
										// Removing shifts later tiles left, so the scan restarts
										// from index 0 after each removal.
										i = -1;
									}
								}
								if (mViewListener != null) {
									mViewListener.onViewModelChanged(mEditModel);
								}
								// Rebuilds tiles without delete marks, saves the order, then moves
								// the focus back inside the shortened row.
								refreshView();
								refreshViewPerf();
								setFoucsIndex(mFocusIndex);
							}
						});
			}
		}
	}

	private void refreshView() {
		int viewCount = mMainView.getChildCount();
		// Restarts the divider counter so only the first rebuilt tile gets a left divider.
		addIconStateNum = 0;
		for (int i = 0; i < viewCount; i++) {
			ItemView itemView = (ItemView) mMainView.getChildAt(i);
			itemView.refresh();// 刷新item项
			addIconStateNum = addIconStateNum + 1;
		}
	}

	@Override
	public void onGlobalLayout() {
	}

	public void setIfIconMove(boolean mIfIconMove) {
		this.mIfIconMove = mIfIconMove;
	}

	public boolean getIfIconMove() {
		return mIfIconMove;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Left is consumed on the first tile and right on the last, keeping focus in the row. Up
		// is always consumed, and down only in edit mode.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (v == mMainView.getChildAt(0)) {
					return true;
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				// Back leaves edit mode through the dialog but returns false, so the event still
				// propagates.
				setEditModel(false);
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (mEditModel) {
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				LogUtils.e("中间view按右键........");
				if (v == mMainView.getChildAt(mMainView.getChildCount() - 1)) {
					return true;
				}
				break;
			default:
				break;
			}
		}
		return false;
	}
	
	//改变焦点背景图片
	public void changeFocusViewBg(){
		// Sets the same frame drawable each slide ends with, without animating.
		mFocusView.setBackgroundResource(R.drawable.nav_focus);
	}
}

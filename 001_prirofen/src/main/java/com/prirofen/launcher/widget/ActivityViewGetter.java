/*
 * Builds a horizontal row of app items, one for each entry in an app list, and shows or hides left
 * and right arrow images while the user moves focus with a D-pad. getView calls setView, which
 * picks the list and then calls setInit to rebuild the row inside the layout that the constructor
 * inflated. Each item's focus button gets a focus listener and a key listener. The focus listener
 * stores the item's index in focusPosition. The key listener reads that shared index and the
 * rightEnd flag to set the arrows, and it consumes left on the first item and right on the last.
 */
package com.prirofen.launcher.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirofen.launcher.App;
import com.prirofen.launcher.R;
import com.prirofen.launcher.model.AppInfoModel;
import com.prirofen.launcher.utils.DimensionsComputerUtil;
import com.prirofen.launcher.utils.LogUtils;
import com.prirofen.launcher.utils.PackageUtils;

import java.util.List;

public class ActivityViewGetter implements ViewGetter {

	private Context mContext;
	private AppInfoModel mAppInfo;
	private ImageView showLeft;
	private ImageView showRight;
	private LinearLayout appLayout;
	private LinearLayout mLinearLayout;
	private int focusPosition = 0; 
    LayoutInflater inflater;
    private boolean rightEnd ; 
	/**
	 * Items per visible page; it sets the item width and decides when the arrows appear.
	 */
	private static final int ONEPAGEICONCOUNT = 8;//一页显示icon的个数
	private static final int appCount = 78;
	private static final int arrows_width = 100;
	List<AppInfoModel> appList;
	public ActivityViewGetter(AppInfoModel appInfo, Context context) {
		this.mAppInfo = appInfo;
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		appLayout = (LinearLayout) inflater.inflate(R.layout.app_view, null);
		mLinearLayout = (LinearLayout)appLayout.findViewById(R.id.nav_app_horizontalscrollview);
		showLeft = (ImageView)appLayout.findViewById(R.id.app_show_left);
		showRight = (ImageView)appLayout.findViewById(R.id.app_show_right);
		mLinearLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				LogUtils.e("", "应用列表总布局获得焦点.."+hasFocus);
			}
		});
		
	}
	
	@Override
	public View getView() {
		
		setView();
		return appLayout;
	}
	
	public void setView() {
		LogUtils.e("应用列表setView()方法...........................");
		// setView increments App.APP_LIST_CHANGE on every call, so only the call that finds it at
		// 0 lists all installed apps; later calls list the task list.
		if(App.APP_LIST_CHANGE == 0){
			appList = PackageUtils.getAllInstalledApps(mContext);
		}else{
			appList = PackageUtils.getTasksList(mContext);
		}
		App.APP_LIST_CHANGE++;
		
		setInit();
		

	}

	public void setInit() {
		LogUtils.e("应用列表setInit()方法...........................");
		// A later call lists the apps anew instead of adding them after the old ones.
		mLinearLayout.removeAllViews();
		// A null or empty list leaves the row empty and does not change the arrows.
		if(appList != null){
			if(appList.size() > 0){
				if(appList.size() > ONEPAGEICONCOUNT)
					showRight.setVisibility(View.VISIBLE);
				showLeft.setVisibility(View.INVISIBLE);
				int textSize_130 = DimensionsComputerUtil.getInstance(mContext).getTextSize(30);
				int  mBaseWidth= DimensionsComputerUtil.getInstance(mContext).getWidth();
				int mBaseHeight= DimensionsComputerUtil.getInstance(mContext).getHeight();
				// Setting the height equal to the width keeps the icon square.
				if(mBaseWidth != mBaseHeight) mBaseHeight = mBaseWidth;
				RelativeLayout.LayoutParams lp =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	
				// The screen width minus the arrow space is split across one page; on a screen
				// 1920 wide this is (1920 - 100) / 8 = 227 by integer division, and adding 3 gives
				// 230.
				int item_width =  (DimensionsComputerUtil.getInstance(mContext).getScreenWidth() - arrows_width)/ONEPAGEICONCOUNT;
				item_width =  item_width + 3;
				lp.width = item_width;
				// pa, pa2 and lp are single objects shared by every item, so changing one of them
				// changes the whole row.
				RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(mBaseWidth,mBaseHeight);
				pa.addRule(RelativeLayout.CENTER_IN_PARENT);
				// The focus button is 1.5 times the icon's size in each direction, and both are
				// centered, so the button frames the icon.
				RelativeLayout.LayoutParams pa2 = new RelativeLayout.LayoutParams(mBaseWidth*3/2, mBaseHeight*3/2);
				pa2.addRule(RelativeLayout.CENTER_IN_PARENT);
				for (int i = 0; i < appList.size() ; i++) {
					RelativeLayout linear_text = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.app_item, null);
					AppInfoModel app = appList.get(i);
					ImageButton movie_img = (ImageButton) linear_text.findViewById(R.id.app_fouce);
					TextView movie_name = (TextView) linear_text.findViewById(R.id.app_name);
					ImageView app_icon = (ImageView) linear_text.findViewById(R.id.app_icon);
					app_icon.setLayoutParams(pa);
					movie_img.setLayoutParams(pa2);
					movie_name.setText(app.getAppName());
					movie_name.setTextSize(textSize_130);
					if(app.getPackageOrAcitivityName()!=null){			
						app_icon.setImageDrawable(app.getIcon());						
					}else{
						app_icon.setImageResource(R.drawable.default_icon);
						}												
					linear_text.setLayoutParams(lp);
					addKeyEvent(movie_img,i);		
					addClickEvent(movie_img, app.getPackageOrAcitivityName());
				    mLinearLayout.addView(linear_text);
				}
			
			
			}
		
		}
		
	}
	
	/**
	 * 给小图标添加点击事件
	 */
	public void addClickEvent(View v,final String pagName){
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageUtils.openApp(mContext, pagName);
			}
		}); 
	}
	
	
	/**
	 * 设置app图标的键盘事件
	 */
	public void addKeyEvent(View v,final int position){
		v.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-up events are handled, and every check reads focusPosition, which the
				// focus listener below sets.
				if (event.getAction() == KeyEvent.ACTION_UP ) {
					if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
						
						if(rightEnd){
							// With 20 apps, rightEnd is cleared and the right arrow comes back
							// once focus is at position 12 or lower, that is below 20 - 8 + 1 =
							// 13.
							if(focusPosition < appList.size() - ONEPAGEICONCOUNT + 1){
								rightEnd = false;
								showRight.setVisibility(View.VISIBLE);
							}
							
						}
						if(focusPosition == 0){
							showLeft.setVisibility(View.INVISIBLE);
							// Giving the view the same id that it names as its left neighbour
							// points left focus back at itself, so focus stays on the first item.
							v.setNextFocusLeftId(140082);
							v.setId(140082);
							return true;
						}
					}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
							 // From position 8 on, past the first page, the left arrow is shown.
							 if(focusPosition>ONEPAGEICONCOUNT-1){
								 showLeft.setVisibility(View.VISIBLE);
							 }
							
							// The last item, or position appCount - 1, consumes right and hides
							// the right arrow.
							if(focusPosition == appList.size() - 1 || focusPosition == appCount - 1){
								rightEnd = true;
								showRight.setVisibility(View.INVISIBLE);
								// The same self-reference as at the left edge keeps focus on this
								// item when right is pressed again.
								v.setId(140081);
								v.setNextFocusRightId(140081);
								return true;
							}
				}else if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
					// Pressing up hides the left arrow; on the last item it also hides the right
					// arrow.
					showLeft.setVisibility(View.INVISIBLE);
					if(focusPosition == appList.size() - 1){
						showRight.setVisibility(View.INVISIBLE);
					}
				}
				} 
				// Returning false lets the default focus handling move between items.
				return false;
			}
		});
		v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Stores this item's index in focusPosition, which all the key listeners share.
				if (hasFocus){
					v.requestFocus();
					focusPosition = position;
				}			
   
			}
		});
	
	}
	
}

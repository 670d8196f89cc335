/*
 * Scales layout sizes drawn for a 1280x720 design to the real screen, using a screen size captured
 * once when the single shared instance is built. For an Activity whose decor view has not been
 * measured yet (width 0), the display metrics are used instead. The getters return ratios against
 * the reference size, a 16x9 grid cell size and a font-scale-corrected text size.
 */
package com.prirofen.launcher.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DimensionsComputerUtil {

	private static DimensionsComputerUtil instance;
	private Context mContext;
	private int screenWidth = 0;
	private int screenHeight = 0;

	public DimensionsComputerUtil(Context context) {
		this.mContext = context;
		if (context instanceof Activity) {
			screenWidth = ((Activity) context).getWindow().getDecorView()
					.getMeasuredWidth();
			screenHeight = ((Activity) context).getWindow().getDecorView()
					.getMeasuredHeight();
			if (screenWidth <= 0) {
				screenWidth = getDisplayMetrics().widthPixels;
				screenHeight = getDisplayMetrics().heightPixels;
			}
		} else {
			screenWidth = getDisplayMetrics().widthPixels;
			screenHeight = getDisplayMetrics().heightPixels;
		}
	}

	/**
	 * The first caller's context fixes the cached screen size; contexts passed in later calls are
	 * ignored.
	 */
	public static synchronized DimensionsComputerUtil getInstance(Context ctx) {
		if (instance == null) {
			instance = new DimensionsComputerUtil(ctx);
		}

		return instance;
	}

	private DisplayMetrics getDisplayMetrics() {
		return mContext.getResources().getDisplayMetrics();
	}

	// 获取屏幕的宽度
	public int getScreenWidth() {
		LogUtils.e("适配屏幕screenWidth..:" + screenWidth);
		return screenWidth;
	}

	// 获取屏幕的高度
	public int getScreenHeight() {
		LogUtils.e("适配屏幕screenHeight..:" + screenHeight);
		return screenHeight;
	}

	/**
	 * One sixteenth of the screen width, so a 1920 px screen gives 120.
	 */
	public int getWidth() {
		return getScreenWidth() / 16;
	}

	public int getHeight() {
		return getScreenHeight() / 9;
	}
	
	/**
	 * 
	 * @param sourceValue 源wight
	 * @return 根据当前屏幕，换算后的wight
	 */
	public  int  getWidth(int sourceValue){
		// The result is truncated toward zero; for example 20 on a 1920 px wide screen gives 20 *
		// 1.5 = 30.
		return (int) (sourceValue * getPositiveRatioOfWidthOfCurrentScreenTo1280());
	}
	
	/**
	 * 
	 * @param sourceValue 源height
	 * @return 根据当前屏幕，换算后的height
	 */
	public  int  getHeight(int sourceValue){
		// For example 20 on a 1080 px high screen gives 20 * 1.5 = 30, truncated to an int.
		return (int) (sourceValue * getPositiveRatioOfHeightOfCurrentScreenTo720());
	}

	private static final float standard_height = 720.0f;
	private static final float standard_width = 1280.0f;

	/**
	 * 
	 * @return 当前屏幕液晶屏高度/标准液晶屏720的比
	 */
	public float getPositiveRatioOfHeightOfCurrentScreenTo720() {
		return (getScreenHeight()) / standard_height;
	}

	/**
	 * 
	 * @return 当前屏幕液晶屏宽度/标准液晶屏1280的比
	 */
	public float getPositiveRatioOfWidthOfCurrentScreenTo1280() {
		return (getScreenWidth()) / standard_width;
	}
	
	  /** 
     * 根据字体缩放比例 (scaledDensity) 缩小文字大小
     */  
    public  int getTextSize(int sourceValue) {  
    	  int textSize = sourceValue;
          final float fSpValue = sourceValue;  
          final float fontScale = getDisplayMetrics().scaledDensity;
          if(fontScale > 2.0f){
        	  textSize =   (int) (fSpValue / (fontScale-1.0f));
          }else if(fontScale <= 2.0f && fontScale > 1.0f){
        	  textSize =  (int) (fSpValue / fontScale);
          }
          return textSize;
    }

}

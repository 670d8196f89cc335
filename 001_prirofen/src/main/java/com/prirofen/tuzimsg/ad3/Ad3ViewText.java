package com.prirofen.tuzimsg.ad3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.prirofen.tuzimsg.util.Log;

import java.util.ArrayList;

/**
 * 滚动字幕显示类
 *
 */
public class Ad3ViewText extends RelativeLayout implements
		AutoScrollTextView.AutoScrollTextViewOver {

	private WindowManager wm;
	public Context context;
	public AutoScrollTextView autoScrollTextView;
	public Ad3 ad3;
	public String text;
	public String positionId;
	public DBHelper dbhelper;
	private boolean isstop = false;
	private volatile boolean gettingAD = false;
	/** Set when a fetch ends, so a miss right after it waits instead of fetching again at once. */
	private boolean fetched = false;
	/** The size each ad is shown at: the caller's, else 30. */
	private float textSize = 30;

	private String tid;
	private ArrayList<Ad3> list;
	public static final int GETGAD = 1;
	public static final int UPDATEAD = 2;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GETGAD:
				showAD();
				break;
			case UPDATEAD:
				dbhelper.insertofPosition(context, positionId, list);
				handler.sendEmptyMessage(GETGAD);
				break;
			default:
				break;
			}

		}
	};

	public Ad3ViewText(Context context, String milliseconds, float size,
			float speed, String tid) {
		super(context);
		init(context, milliseconds, tid);
		this.setTextSize(size);
		this.setTextScrollSpeed(speed);
	}

	public Ad3ViewText(Context context, String milliseconds, String tid) {
		super(context);
		init(context, milliseconds, tid);
	}

	/**
	 * 初始化，包括滚动字幕框的定位、对自定义显示框的初始化
	 *
	 * @param context
	 * @param positionId
	 *            位置id
	 * @param tid
	 *            其他参数
	 */
	public void init(Context context, String positionId, String tid) {
		this.context = context;
		this.positionId = positionId;
		this.tid = tid;
		dbhelper = DBHelper.getInstance(context);
		autoScrollTextView = new AutoScrollTextView(context, this);
		// 默认显示框
		text = "";
		autoScrollTextView.setText(text);
		LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		autoScrollTextView.setLayoutParams(lp2);

		Ad3ViewText.this.addView(autoScrollTextView);
	}

	/**
	 * 设置WindowManager
	 * @param wm 
	 */
	public void setWindowManager(WindowManager wm) {
		this.wm = wm;
		autoScrollTextView.init(wm);
	}

	/**
	 * 设置文字大小
	 * @param f   文字大小
	 */
	public void setTextSize(float f) {
		textSize = f;
		autoScrollTextView.setTextSize(f);
	}

	public void setTextScrollSpeed(float f) {
		autoScrollTextView.setScrollSpeed(f);
	}

	/**
	 * 显示该类中文字域显示框里的内容
	 */
	public void showAD() {
		if (!gettingAD) {
			ad3 = dbhelper.getCurrentShowAd(context, positionId, DBHelper.ADTYPETEXT);
			if (ad3 != null) {
				this.text = ad3.getAd_contant();
				Log.i("ad3ViewText ad3 contant" + text);
				autoScrollTextView.setText(text);
				// Every ad is shown at the size given to the constructor, or 30.
				autoScrollTextView.setTextSize(textSize);
				autoScrollTextView.init(wm);
				autoScrollTextView.startScroll();
			} else if (fetched) {
				// The fetch that just ended brought no ad: look again in 30 s, then fetch.
				fetched = false;
				handler.sendEmptyMessageDelayed(GETGAD, 30 * 1000);
			} else {
				// When the fetch ends, GETGAD calls showAD again.
				startGetAd();
			}
		}
	}

	/**
	 * 恢复界面时，字幕继续滚动
	 */
	public void onResume() {
		Log.i("Ad3ViewText onResume");
		// Scrolling restarts only after onStop has run.
		if (isstop) {
			autoScrollTextView.startScroll();
		}
	}

	/**
	 * 停止界面时，停止滚动
	 */
	public void onStop() {
		Log.i("Ad3ViewText onstop");
		isstop = true;
		autoScrollTextView.stopScroll();
	}

	/**
	 * 在新线程中获取并缓存广告，完成后重新显示
	 */
	public void startGetAd() {
		// The flag is set before the thread starts and cleared when the fetch ends, so any showAD
		// call in between does nothing.
		gettingAD = true;
		new Thread() {
			@Override
			public void run() {
				Log.i("startGetAdtext start");
				Util_GetAd u = new Util_GetAd();
				u.GetAdandCache(context, tid);
				Log.i("startGetAdtext over");
				// The flag must be cleared before GETGAD is posted, or the showAD call it triggers
				// would be skipped.
				gettingAD = false;
				fetched = true;
				// The result goes through the handler, so showAD and the view updates run on the
				// thread that created this view, not on the worker thread.
				handler.sendEmptyMessage(GETGAD);
			}
		}.start();
	}

	// 当所有字幕滚动完毕后会回调该方法
	@Override
	public void over() {
	}
}

/*
 * Hosts one ad slot as a RelativeLayout that polls for ads on a Timer and shows each one in an
 * image or video child view. Timer tasks run requestAD off the UI thread, and its result reaches
 * requestAdOver through the handler. requestAdOver builds or reuses the child view. The child
 * reports back through setContentOver, which uses time to hide the slot, schedule hiding, or
 * schedule the next poll, and broadcasts success or failure for this pid. onResume and onPause
 * flip isstop, which gates polling and the child views.
 */
package com.prirofen.tuzimsg.ad2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.prirofen.tuzimsg.common.Receiver_Constant;
import com.prirofen.tuzimsg.common.Tuzimsg_Service;
import com.prirofen.tuzimsg.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class View_Advert2 extends RelativeLayout implements Interface_AdListener, View.OnClickListener {

	private Context context;
	private Timer timer;
	private TimerTask task;
	private Util_Parser u_parser;
	private Util_GetAd u_getad;
	private AdManager_Click amc;
	private String pid, tid, channel;
	/**
	 * Seconds. Zero, negative or positive selects the behaviour in setContentOver.
	 */
	private int time;
	private String json;
	public final String ADVERT_TYPE_SPLASH = "advert_type_splash";
	public final String ADVERT_TYPE_BACKGROUND = "advert_type_background";
	public final String ADVERT_TYPE_BEFOREVIDEO = "advert_type_beforevideo";
	public static final String KEY_ADVERTSTATE = "advert_state";
	public static final String ACTION_BROADCAST = "com.prirofen.tuzimsg.view_advert2";
	public static final String ADVERT_STATE_SUCCESS = "success";
	public static final String ADVERT_STATE_FAIL = "fail";
	public static final String ADVERT_STATE_GONE = "gone";
	public final int MSG_GET_AD_OVER = 1;
	public final int MSG_VIEW_GONE = 2;

	/**
	 * Counts clicks since the last setContentOver, so a download action is handled only on the
	 * first click.
	 */
	private int clickTime = 0;
	private Advert2 advert;
	/**
	 * Makes the first onResume skip polling, because the constructor already scheduled a request.
	 */
	private boolean first = true;
	private boolean isstop = false;
	private View subView;

	/**
	 * Schedules a request with no delay on the timer thread, then starts Tuzimsg_Service.
	 */
	public View_Advert2(Context context, String pid, String tid, String channel, int time) {
		super(context);
		this.context = context;
		this.time = time;
		this.pid = pid;
		this.tid = tid;
		this.channel = channel;
		u_getad = new Util_GetAd();
		u_parser = new Util_Parser();
		amc = new AdManager_Click();
		timer = new Timer();
		startTask(0);

		// 请先开启service Tuzimsg_Service
		Intent serviceI = new Intent(context, Tuzimsg_Service.class);
		context.startService(serviceI);
	}

	/**
	 * Runs on the handler's thread. A null ad goes straight to setContentOver(false), so polling
	 * goes on without a child view being built.
	 */
	public void requestAdOver(Advert2 advert) {
		this.advert = advert;
		if (advert != null) {

			String type = advert.getType();

			// Type "3" uses the video view, which is built once and not refreshed for later video
			// ads. Type "2" and any other type use the image view, which is reused by loading the
			// new ad into it. A view of the other kind is replaced.
			if ("2".equals(type)) {

				if (!(subView instanceof View_Advert2_Image)) {
					subView = new View_Advert2_Image(context, advert, this, pid, true);
				} else {
					((View_Advert2_Image) subView).getImagefUrl(advert);
				}

			} else if ("3".equals(type)) {
				if (!(subView instanceof View_Advert2_Video)) {
					subView = new View_Advert2_Video(context, advert, this, pid, true);
				}
			} else {

				if (!(subView instanceof View_Advert2_Image)) {
					subView = new View_Advert2_Image(context, advert, this, pid, true);
				} else {
					((View_Advert2_Image) subView).getImagefUrl(advert);
				}
			}

		} else {
			setContentOver(false);
		}
		if (subView != null) {
			// The sub view is added once; later ads reuse the same child until it is replaced.
			if (getChildAt(0) != subView) {
				removeAllViews();
				addView(subView, new RelativeLayout.LayoutParams(-1, -1));
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this view.
	 * Messages from timer threads therefore run view changes there.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_AD_OVER:
				requestAdOver(advert);
				break;
			case MSG_VIEW_GONE:
				removeAllViews();
				setVisibility(View.GONE);

				// pid is appended to the action, so receivers listen for one slot only.
				Intent msgIntent = new Intent(ACTION_BROADCAST + pid);
				String state = ADVERT_STATE_GONE;
				msgIntent.putExtra(KEY_ADVERTSTATE, state);
				context.sendBroadcast(msgIntent);
				clear();
				break;
			}
		}

	};

	/**
	 * 
	 * 获取广告内容，
	 * 
	 * 1.若网络未连接，则按广告获取失败处理 2. 若网络连接，则带上当前广告ID请求广告，并通知handler处理结果
	 */
	public void requestAD() {
		// The network call and the parsing run on the Timer thread. advert is overwritten even
		// with null, so after a failed reply the next request sends an empty rid.
		if (Util_DeviceInfo.NetisVisible(context)) {
			String rid = "";
			if (advert != null) {
				rid = advert.getId();
			}
			json = u_getad.GetAd(context, tid, pid, channel, rid);
			advert = u_parser.parser(json);
			handler.sendEmptyMessage(MSG_GET_AD_OVER);
		} else {
			// This runs on the Timer thread, and setContentOver may change views.
			handler.post(new Runnable() {
				@Override
				public void run() {
					setContentOver(false);
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		// After a failed refresh the view may still be on screen with no ad behind it.
		if (advert == null) {
			return;
		}
		clickTime++;
		boolean isclick = false;
		String action = advert.getCa().getAction();
		// A download action counts only on the first click after a content result. The other
		// listed actions count on every click, and any unlisted action is ignored.
		if (Util_Constant.ADVERT_CONTENT_TYPE_DOWNLOAD.equals(action) && clickTime <= 1) {
			isclick = true;
		} else if (Util_Constant.ADVERT_CONTENT_TYPE_OPENWEB.equals(action)) {
			isclick = true;
		} else if (Util_Constant.ADVERT_CONTENT_TYPE_PLAYVIDEO.equals(action)) {
			isclick = true;
		} else if (Util_Constant.ADVERT_CONTENT_TYPE_SHOWMAP.equals(action)) {
			isclick = true;
		} else if (Util_Constant.ADVERT_CONTENT_TYPE_CALL.equals(action)) {
			isclick = true;
		} else if (Util_Constant.ADVERT_CONTENT_TYPE_SENDMSG.equals(action)) {
			isclick = true;
		}
		if (isclick) {
			// amc carries out the action. A click statistic is broadcast only when the action is
			// non-empty.
			amc.adctype(context, advert);

			// 统计广告点击
			if (action != null && !"".equals(action)) {

				Intent intent = new Intent();
				intent.putExtra("ad_id", advert.getId());
				intent.putExtra("ad_pid", pid);
				intent.putExtra("ad_type", Util_Constant.NET_SEND_AD_STYPE_CLICK);
				intent.setAction(Receiver_Constant.get_ACTION_AD_STATISTICS(context));
				context.sendBroadcast(intent);

			}
		}

	}

	public void startTask(long t) {
		// t is in seconds. Tasks already queued still run after onPause, but isstop makes them
		// skip the request. A poll still pending is dropped, so only one polling chain runs.
		if (task != null) {
			task.cancel();
		}
		task = new TimerTask() {

			@Override
			public void run() {
				Log.e("startTask");
				if (!isstop)
					requestAD();
				else
					Log.i("startTask is stop");
			}
		};
		// Seconds become milliseconds. For example, time 30 requests the next ad 30 000 ms after
		// each content result.
		timer.schedule(task, t * 1000);
	}

	/**
	 * This task is not kept or cancelled. After t seconds it posts MSG_VIEW_GONE, which hides the
	 * slot and broadcasts "gone".
	 */
	public void shutTask(long t) {
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_VIEW_GONE);

			}
		}, t * 1000);
	}

	@Override
	public void setContentOver(boolean istrue) {

		Log.i("setContentOver time：" + time);
		// Resetting clickTime lets the download action count again for the new content.
		clickTime = 0;
		// 若stop停止定时器，不在申请广告，否不继续开启定时器
		if (!isstop) {
			if (time == 0) {
				removeAllViews();
				setVisibility(View.GONE);
			} else if (time < 0) {
				// For example, time -10 hides the slot 10 s after the content result, and no
				// further poll is scheduled.
				int start = Math.abs(time);
				shutTask(start);
			} else {
				startTask(time);
			}
		}

		// The result is broadcast even while stopped, so listeners still hear about content that
		// finished after onPause.
		Intent msgIntent = new Intent(ACTION_BROADCAST + pid);
		String state = istrue ? ADVERT_STATE_SUCCESS : ADVERT_STATE_FAIL;
		msgIntent.putExtra(KEY_ADVERTSTATE, state);
		context.sendBroadcast(msgIntent);
	}

	/**
	 * 监控广告的生命周期，onResume调用时，开启广告轮询，onPause调用时，停止广告轮询
	 */

	public void onResume() {
		// Clears the stop flag on the slot and its child, then polls at once, except on the first
		// call.
		Log.i("onResume");
		isstop = false;
		if (subView instanceof View_Advert2_Video) {
			((View_Advert2_Video) subView).setIsStop(false);
		} else if (subView instanceof View_Advert2_Image) {
			((View_Advert2_Image) subView).setIsStop(false);
		}
		if (!first) {
			startTask(0);
		} else {
			first = false;
		}
	}

	public void onPause() {
		Log.i("onStop");
		// A video child also releases its player. The image child only stops updating its display.
		if (subView instanceof View_Advert2_Video) {
			((View_Advert2_Video) subView).clear();
			((View_Advert2_Video) subView).setIsStop(true);
		} else if (subView instanceof View_Advert2_Image) {
			((View_Advert2_Image) subView).setIsStop(true);
		}
		isstop = true;
	}

	/**
	 * Only the image child holds a bitmap and an image manager to release. It runs after the slot
	 * goes gone.
	 */
	public void clear() {
		if (subView instanceof View_Advert2_Image) {
			((View_Advert2_Image) subView).clear();
		}
	}

}

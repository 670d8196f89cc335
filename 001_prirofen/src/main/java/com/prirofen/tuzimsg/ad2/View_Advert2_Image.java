/*
 * Shows an ad as a background image. The bitmap is fetched on a worker thread, and the handler
 * applies it on its own thread. With a bitmap and no stop, it broadcasts a show or click-success
 * statistic and reports true to the listener; otherwise it reports false. View_Advert2 reuses one
 * instance by passing each new ad to getImagefUrl(Advert2).
 */
package com.prirofen.tuzimsg.ad2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.prirofen.tuzimsg.common.Receiver_Constant;
import com.prirofen.tuzimsg.util.Log;

import java.util.ArrayList;

public class View_Advert2_Image extends ImageView implements Interface_View_Advert2 {

	private Advert2_Image advert;
	private Bitmap bitmap;
	private Context context;
	private Interface_AdListener al;
	private Util_ImageManager util_imageManager;
	private String pid;
	private final int MSG_GET_IMAGE_SUCCESS = 1;
	/**
	 * Chooses the statistic type: show when true, click success when false.
	 */
	private boolean type_show = true;
	private boolean stop = false;

	public View_Advert2_Image(Context context, Advert2 ad, Interface_AdListener al, String pid,
			boolean isshow) {
		super(context);
		this.context = context;
		this.al = al;
		this.pid = pid;
		this.type_show = isshow;

		util_imageManager = new Util_ImageManager();
		// Only the first entry of the ad's content list is kept, so an empty list throws here.
		advert = new Advert2_Image(ad.getId(), ad.getType(), ad.getClist().get(0), ad.getCa());

		if (isshow)
			getImagefUrl(advert.getContent());
		else {
			// When not showing, the image comes from the first click-content entry, or from "" if
			// there is none.
			ArrayList<String> sl = advert.getCa().getContent();
			String path = "";
			if (sl.size() > 0)
				path = sl.get(0);

			getImagefUrl(path);
		}

	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_IMAGE_SUCCESS:
				getContentOver();
				break;

			}
		}

	};

	/**
	 * The worker writes the bitmap field, and the handler message passes completion to the
	 * handler's thread. On an exception, getContentOver runs directly on the worker.
	 */
	private void getImagefUrl(final String urlpath) {

		Log.i("View_Advert2_Image getImagefUrl urlpath:" + urlpath);

		new Thread() {
			public void run() {

				try {
					bitmap = util_imageManager.getBitmap(context, urlpath);

					handler.sendEmptyMessage(MSG_GET_IMAGE_SUCCESS);

				} catch (Exception e) {
					Log.i("Error View_Advert2_Image", "getImagefUrl:" + e.toString());
					getContentOver();
				}

			};
		}.start();

	}

	public void getImagefUrl(Advert2 ad) {
		// Replacing advert makes the statistic report the new ad's id.
		advert = new Advert2_Image(ad.getId(), ad.getType(), ad.getClist().get(0), ad.getCa());

		getImagefUrl(advert.getContent());
	}

	public void getContentOver() {

		if (bitmap == null) {
			Log.i("getContentOver", "bitmap is null");
		}
		if (stop) {
			Log.i("getContentOver", "stop is" + stop);
		}

		// A stop set through onPause suppresses display and reports failure. The owner then skips
		// the next poll while it is stopped.
		if (bitmap != null && !stop) {
			setBackgroundDrawable(new BitmapDrawable(bitmap));

			String stype = "";
			if (type_show) {
				stype = Util_Constant.NET_SEND_AD_STYPE_SHOW;
			} else {
				stype = Util_Constant.NET_SEND_AD_STYPE_CLICK_SUCCESS;
			}

			Intent intent = new Intent();
			intent.putExtra("ad_id", advert.getId());
			intent.putExtra("ad_pid", pid);
			intent.putExtra("ad_type", stype);

			intent.setAction(Receiver_Constant.get_ACTION_AD_STATISTICS(context));
			context.sendBroadcast(intent);

			al.setContentOver(true);
		} else {
			Log.i("View_Advert2_Image getContentSuccess bitmap is null");
			al.setContentOver(false);
		}
	}

	@Override
	public void setIsStop(boolean b) {
		this.stop = b;
	}

	public void clear() {

		// Recycles the bitmap and drops the context, listener and image-manager references, so the
		// instance is not meant to load again.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		advert = null;
		al = null;
		context = null;
		pid = null;
		if (util_imageManager != null) {
			util_imageManager.clear();
			util_imageManager = null;
		}

	}

}

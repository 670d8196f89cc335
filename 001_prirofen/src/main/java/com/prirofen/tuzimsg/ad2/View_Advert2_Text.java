/*
 * Shows the first entry of an ad's content list as text, deciding everything in the constructor.
 * With content, it broadcasts a show or click-success statistic and reports true to the listener.
 * With no content, it reports false.
 */
package com.prirofen.tuzimsg.ad2;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.prirofen.tuzimsg.common.Receiver_Constant;

import java.util.ArrayList;

public class View_Advert2_Text extends TextView implements Interface_View_Advert2 {

	private boolean stop = false;

	public View_Advert2_Text(Context context, Advert2 ad, Interface_AdListener al, String pid,boolean isshow) {
		super(context);
		ArrayList<String> ca = ad.getClist();
		// stop is still false during construction, so only the content list decides the result.
		if (ca != null && ca.size() > 0 && !stop) {
			setText(ca.get(0));

			String stype = "";
			if (isshow) {
				stype = Util_Constant.NET_SEND_AD_STYPE_SHOW;
			} else {
				stype = Util_Constant.NET_SEND_AD_STYPE_CLICK_SUCCESS;
			}

			Intent intent = new Intent();
			intent.putExtra("ad_id", ad.getId());
			intent.putExtra("ad_pid", pid);
			intent.putExtra("ad_type", stype);

			intent.setAction(Receiver_Constant.get_ACTION_AD_STATISTICS(context));
			context.sendBroadcast(intent);

			al.setContentOver(true);
		} else {
			al.setContentOver(false);
		}

	}

	@Override
	public void setIsStop(boolean b) {
		this.stop = b;

	}

}

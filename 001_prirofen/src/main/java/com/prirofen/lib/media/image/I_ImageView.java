/*
 * Pairs a URL string with an Android ImageView.
 */
package com.prirofen.lib.media.image;

import android.widget.ImageView;

public interface I_ImageView {	
	public String getUrl();
	public ImageView getImageView();

}

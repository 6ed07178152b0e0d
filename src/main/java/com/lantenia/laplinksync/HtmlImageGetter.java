/*
 * Supplies images for Html.fromHtml help text by looking up each img source as a drawable resource
 * name in this package and sizing it to DeviceUtils.iconSize16 square.
 */
package com.lantenia.laplinksync;

import android.graphics.drawable.Drawable;
import android.text.Html;

class HtmlImageGetter implements Html.ImageGetter {
	final BaseActivity activity;
	
	HtmlImageGetter(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public Drawable getDrawable(String source) {
	    int id = activity.getResources().getIdentifier(source, "drawable", activity.getPackageName());
	    Drawable d = activity.getResources().getDrawable(id);
	     
		d.setBounds(0, 0, DeviceUtils.iconSize16, DeviceUtils.iconSize16);
		return d;
	}
}

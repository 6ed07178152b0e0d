/*
 * Supplies drawables for Html image tags. Each tag's source is looked up as a drawable resource
 * name in the app package, and the image is bounded to a square of DeviceUtils.iconSize16.
 */
package com.lantenia.laplinksync;

import android.graphics.drawable.Drawable;
import android.text.Html;

class DrawableImageGetter implements Html.ImageGetter {

	final AboutActivity aboutActivity;

	DrawableImageGetter(AboutActivity aboutActivity) {
		this.aboutActivity = aboutActivity;
	}

	@Override
	public Drawable getDrawable(String source) {
		// getIdentifier returns 0 when no drawable has this name, so each source must match an
		// existing resource.
		int id = aboutActivity.getResources().getIdentifier(source, "drawable", "com.lantenia.laplinksync");
		Drawable d = aboutActivity.getResources().getDrawable(id);
		d.setBounds(0, 0, DeviceUtils.iconSize16, DeviceUtils.iconSize16);
		return d;
	}

}

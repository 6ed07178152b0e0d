/*
 * Resolves each image name that Html.fromHtml finds in an img tag to a drawable resource of this
 * package, then bounds it to a DeviceUtils.iconSize16 square so inline icons share one size.
 */
package com.lantenia.laplinksync;

import android.graphics.drawable.Drawable;
import android.text.Html;

class AboutImageGetter3 implements Html.ImageGetter {
	final AboutActivity activity;

	AboutImageGetter3(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public Drawable getDrawable(String source) {
		int id = activity.getResources().getIdentifier(source, "drawable", "com.lantenia.laplinksync");

		// Compute icon dimensions
		Drawable d = activity.getResources().getDrawable(id);
		d.setBounds(0, 0, DeviceUtils.iconSize16, DeviceUtils.iconSize16);
		
		return d;
	}
}

/*
 * Turns an image name found in HTML into the drawable resource of that name in the app's package.
 * It sizes the drawable to the density-scaled iconSize16 and returns it for rendering inside the
 * about activity's HTML text.
 */
package com.lantenia.laplinksync;

import android.graphics.drawable.Drawable;
import android.text.Html;

class AboutImageGetter implements Html.ImageGetter {

    final AboutActivity aboutActivity;
    
    AboutImageGetter(AboutActivity aboutActivity) {
        this.aboutActivity = aboutActivity;
    }

    @Override
    public Drawable getDrawable(String source) {
        int id = aboutActivity.getResources().getIdentifier(source, "drawable", "com.lantenia.laplinksync");
        Drawable drawable = aboutActivity.getResources().getDrawable(id);
        drawable.setBounds(0, 0, DeviceUtils.iconSize16, DeviceUtils.iconSize16);
        return drawable;
    }
}

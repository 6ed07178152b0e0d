/*
 * Carries a decoded bitmap and its target view to the UI thread, where run() places the bitmap
 * into the view.
 */
package com.lantenia.laplinksync;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ImageSetter2 implements Runnable {
    
    final SyncActivity activity;
    public ImageSetter2(SyncActivity activity_arg, ImageView v, Bitmap plainBitmap) {
        activity = activity_arg;
        this.imageView = v;
        this.bitmap = plainBitmap;
    }
    ImageView imageView;
    Bitmap bitmap;

    @Override
    public void run() {
        // If either reference is null, the view is left unchanged.
        if ((imageView != null) && (this.bitmap != null))
        {
            imageView.setImageBitmap(this.bitmap);
        }
        return;
   }
}

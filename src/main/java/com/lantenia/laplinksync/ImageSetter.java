/*
 * A Runnable that puts a bitmap into an image view when it runs, so the update can be posted to
 * the UI thread. It does nothing if either the view or the bitmap is null.
 */
package com.lantenia.laplinksync;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ImageSetter implements Runnable {

    final ConflictsActivity conflictsActivity;
    
    public ImageSetter(ConflictsActivity conflictsActivity, ImageView view, Bitmap bitmap) {
        super();
        this.conflictsActivity = conflictsActivity;
        this.view = view;
        this.bitmap = bitmap;
    }
    ImageView view;
    Bitmap bitmap;
    @Override
    public void run() {
        if (view != null && bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
};

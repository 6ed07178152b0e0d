/*
 * Walks the sync table from mRowPosition to the last row, loading a thumbnail for each row whose
 * column 0 view carries a file path tag. Each thumbnail goes to the UI thread through
 * ImageSetter2. The walk stops early when mItemOpQueue has an entry waiting. On both the early and
 * the normal exit the thread meets mSyncBarrier, so its waiter is released.
 */
package com.lantenia.laplinksync;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import java.util.concurrent.BrokenBarrierException;

class VisibleThumbnailLoader implements Runnable {

    final SyncActivity activity;

    VisibleThumbnailLoader(SyncActivity activity_arg) {
        activity = activity_arg;
    }

    @Override
    public void run() {
        ImageView v;
        TableRow row = null;
        View thumbView = null;
        String fileName;

        Bitmap thumbnail;
        Bitmap scaled;

        int i;

        i = activity.mRowPosition;
        // The row count is read once, so rows added during this run are not visited.
        final int rowCount = activity.mSyncTable.getChildCount();
        while (i < rowCount) {
            // Stop as soon as another item operation is waiting
            if ( SyncActivity.mItemOpQueue.peek() != null )
            {
                try
                {
                    // peek leaves the queued entry in place for whoever processes it; this thread
                    // only releases the barrier and ends.
                    activity.mSyncBarrier.await ();
                }
                catch (BrokenBarrierException|InterruptedException be)
                {
                }
                return;
            }
            row = (TableRow) activity.mSyncTable.getChildAt (i);
            if ( row != null )
            {
                thumbView = row.getChildAt(0);
                if ( thumbView != null )
                {
                    fileName = (String) thumbView.getTag();
                    if ( fileName != null )
                    {
                        v = (ImageView) thumbView.findViewById (R.id.itemthumbnail);
                        if ( v != null )
                        {
                            // Loading and scaling happen off the UI thread, and a null result
                            // leaves the row unchanged.
                            thumbnail = BitmapLoader.loadFileThumbnail (null, fileName, activity.mThumbnailIconSize_width, 0);
                            if ( thumbnail != null )
                            {
                                scaled = Bitmap.createScaledBitmap (thumbnail, activity.mThumbSizeFinal, activity.mThumbSizeFinal, true);
                                ImageSetter2 is = new ImageSetter2 (activity, v, scaled);
                                activity.runOnUiThread (is);
                                // The original is recycled only when scaling produced a separate
                                // bitmap, since the scaled one is still waiting to be shown.
                                if (scaled != thumbnail) thumbnail.recycle();
                            }
                        }
                    }
                }
            }
            i++;
        }
        
        try
        {
            activity.mSyncBarrier.await ();
        }
        catch (BrokenBarrierException|InterruptedException be)
        {
        }
    }
}

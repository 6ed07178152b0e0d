/*
 * Downloads the file for mPendingOperation and, on success, makes a square thumbnail from the temp
 * file for the row at getCount0(), column 2. Decoding and scaling run on this thread; only the
 * view update goes to the UI thread through ImageSetter2. The temp file named by the tempfilename
 * parameter is deleted after use, and the thread meets mAckBarrier at the end.
 */
package com.lantenia.laplinksync;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import java.io.File;
import java.util.concurrent.BrokenBarrierException;

class ThumbnailFileUpdater implements Runnable {
    
    final SyncActivity activity;
    
    ThumbnailFileUpdater(SyncActivity activity_arg) {
        activity = activity_arg;
    }
    
    @Override
    public void run ()
    {
        ImageView v;
        TableRow row = null;
        View thumbView = null;
        String fileName;
        File newFile;
        Bitmap thumbnail;
        Bitmap scaled;
        
        if ( LanteniaSyncApplication.syncEngine.downloadFile (activity.mPendingOperation, false))
        {
            row = (TableRow) activity.mSyncTable.getChildAt (activity.mPendingOperation.getCount0());
            if ( row != null )
            {
                thumbView = row.getChildAt (2);
                if ( thumbView != null )
                {
                    v = (ImageView) thumbView.findViewById (R.id.itemthumbnail);
                    if ( v != null )
                    {
                        fileName = activity.mPendingOperation.getParam ("tempfilename");
                        newFile = new File (fileName);
                        if ( newFile.exists() )
                        {
                            thumbnail = BitmapLoader.decodeSampledBitmap (newFile.getAbsolutePath(), activity.mThumbSizeFinal);
                            if ( thumbnail != null )
                            {
                                // createScaledBitmap can return the source itself when the size
                                // already matches. The original is recycled only when it differs,
                                // because the scaled bitmap is still queued for display.
                                scaled = Bitmap.createScaledBitmap (thumbnail, activity.mThumbSizeFinal, activity.mThumbSizeFinal, true);
                                ImageSetter2 is = new ImageSetter2 (activity, v, scaled);
                                activity.runOnUiThread (is);
                                if (scaled != thumbnail) thumbnail.recycle();
                            }
                            // The file is deleted whenever it existed, whether or not decoding
                            // gave a bitmap.
                            LanteniaSyncApplication.syncEngine.deleteTempFile (fileName);
                        }
                    }
                }
            }
        }
        
        try
        {
            // Reached on every path, including a failed download or a missing row or view, so the
            // thread waiting on mAckBarrier is released.
            activity.mAckBarrier.await();
        }
        catch (BrokenBarrierException |InterruptedException be)
        {
        }
    }
    
}

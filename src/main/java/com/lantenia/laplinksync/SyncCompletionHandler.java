/*
 * Wraps up a finished sync. It disables the start and cancel menu items, queues the summary and
 * fills in the transfer time if it is still zero. It then shows the no-items dialog or the results
 * dialog.
 */
package com.lantenia.laplinksync;

import android.os.SystemClock;

class SyncCompletionHandler implements Runnable {
    
    final SyncActivity activity;
    
    SyncCompletionHandler(SyncActivity activity_arg) {
        activity = activity_arg;
    }
    
    @Override
    public void run ()
    {
        activity.enableMenuItem (R.id.menu_cancelsync, false);
        activity.enableMenuItem (R.id.menu_startsync, false);
        
        activity.mHandler.post (activity.showSummaryTask);
        
        if ( activity.mTotalTransferTimeInMilliseconds == 0 )
        {
            // The time is the elapsed time since mSyncStartTime. A start time of 0 means no sync
            // started and gives 0.
            activity.mTotalTransferTimeInMilliseconds = ( SyncActivity.mSyncStartTime.get() != 0 ) ? SystemClock.elapsedRealtime() - SyncActivity.mSyncStartTime.get() : 0;
        }
        
        // Codes 614 and 615 are kept; any other value becomes 613.
        if ( activity.mSYNCRESULT_CODE != 614 && 
             activity.mSYNCRESULT_CODE != 615 )
        {
            activity.mSYNCRESULT_CODE = 613;
        }
        
        if ( BaseActivity.mDisplayItemsList.fileCount == 0 && BaseActivity.mDisplayItemsList.folderCount == 0 )
        {
            activity.mHandler.post (activity.hideWaitDialogTask);
            activity.showResultsNoItemsDialog();
        }
        else
        {
            activity.showResultsDialog();
        }
    }
}

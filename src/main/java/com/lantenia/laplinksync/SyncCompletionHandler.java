package com.lantenia.laplinksync;

import android.os.SystemClock;

/**
 * Runs when a sync ends. It disables both menu items, fills in elapsed time if unset and shows the
 * matching results dialog.
 */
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
        
        activity.mainHandler.post (activity.showSummaryTask);
        
        if ( activity.elapsedMillis == 0 )
        {
            activity.elapsedMillis = ( SyncActivity.syncJobCount.get() != 0 ) ? SystemClock.elapsedRealtime() - SyncActivity.syncJobCount.get() : 0;
        }
        
        // Codes 614 and 615 are kept; any other code becomes 613.
        if ( activity.resultCode != 614 && 
             activity.resultCode != 615 )
        {
            activity.resultCode = 613;
        }
        
        // With no items, the start dialog is posted and the no-items dialog is shown.
        if ( BaseActivity.mDisplayItemsList.fileItemCount == 0 && BaseActivity.mDisplayItemsList.folderItemCount == 0 )
        {
            activity.mainHandler.post (activity.showStartDialogTask);
            activity.showResultsNoItemsDialog();
        }
        else
        {
            activity.showResultsDialog();
        }
    }
}

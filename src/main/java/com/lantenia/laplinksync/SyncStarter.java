/*
 * Runs the sync on a worker thread. After waiting for workers it records the start time and calls
 * performSyncs, then sets mbCancelingOperation, which ends the StatusPoller loop. Each returned
 * error path is queued for FileQueueWorker to parse as results, with mAckCounter set to their
 * count. With none, results are posted at once.
 */
package com.lantenia.laplinksync;

import android.os.SystemClock;

import java.util.Iterator;

class SyncStarter implements Runnable {
    
    final SyncActivity activity;
    
    SyncStarter(SyncActivity activity_arg) {
        activity = activity_arg;
    }
    
    @Override
    final public void run ()
    {
        String itemPath;
        
        if ( SyncActivity.mSyncCancelRequested.get() )
        {
            return;
        }
        
        activity.waitForWorkers();
        
        SyncActivity.mSyncStartTime.set (SystemClock.elapsedRealtime());
        activity.mFoldersAddressed.set (BaseActivity.mDisplayItemsList.folderCount);
        SyncActivity.errorFilePaths = LanteniaSyncApplication.syncEngine.performSyncs (activity);
        
        activity.mbCancelingOperation.set (true);
        if ( activity.mTotalTransferTimeInMilliseconds == 0 )
        {
            activity.mTotalTransferTimeInMilliseconds = ( SyncActivity.mSyncStartTime.get() != 0 ) ? SystemClock.elapsedRealtime() - SyncActivity.mSyncStartTime.get() : 0;
        }
        
        activity.mProgressHandler.post (activity.showProgressTask);
        if ( SyncActivity.errorFilePaths != null && SyncActivity.errorFilePaths.size() > 0 )
        {
            // The counter is set before any path is queued, so the worker cannot count it down to
            // zero while paths are still being offered.
            SyncActivity.mAckCounter.set (SyncActivity.errorFilePaths.size());
            Iterator<String> iter = SyncActivity.errorFilePaths.iterator();
            while (iter.hasNext()) 
            {
                // The parser mode must change before the path is queued, so the worker builds a
                // SettingsXmlLoader rather than an ItemXmlLoader for it.
                activity.mSyncThread.useItemParser = false;
                itemPath = iter.next();
                SyncActivity.mCommandQueue.offer (itemPath);
            }
        }
        else
        {
            SyncActivity.mAckCounter.set (0);
            activity.mHandler.post (activity.showResultsTask);
        }

    }
}

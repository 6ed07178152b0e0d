/*
 * Posts showProgressTask to the progress handler about once a second until mbCancelingOperation is
 * set, then clears mRefreshListThread. An interrupt ends the loop early and leaves that reference
 * as it is.
 */
package com.lantenia.laplinksync;

class StatusPoller implements Runnable {
    
    final SyncActivity activity;
    
    StatusPoller(SyncActivity activity_arg) {
        activity = activity_arg;
    }
    
    @Override
    public void run ()
    {
        while ( !activity.mbCancelingOperation.get() )
        {
            try
            {
                Thread.sleep (1000);
            }
            catch (InterruptedException ir)
            {
                return;
            }
            activity.mProgressHandler.post (activity.showProgressTask);
        }
        SyncActivity.mRefreshListThread = null;
    }
}

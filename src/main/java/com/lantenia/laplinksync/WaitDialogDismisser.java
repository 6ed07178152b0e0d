/*
 * Removes the wait dialog if one exists and clears the reference, so a repeated run does nothing.
 */
package com.lantenia.laplinksync;

class WaitDialogDismisser implements Runnable {
    
    final SyncActivity activity;
    
    WaitDialogDismisser(SyncActivity activity_arg) {
        activity = activity_arg;
    }
    
    @Override
    public void run () 
    {
        if ( activity.mWaitDialog != null )
        {
            activity.removeWaitDialog();
            activity.mWaitDialog = null;
        }
    }
}

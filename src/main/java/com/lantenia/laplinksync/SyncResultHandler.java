/*
 * Decides what follows a preview. With conflicts it opens ConflictsActivity under request code 1,
 * passing the remote device name and UUID. With no files or folders it posts the results and
 * starts startSyncTask on a new thread. Otherwise it fills the instruction strings with change
 * counts and enables the buttons.
 */
package com.lantenia.laplinksync;

import android.content.Intent;

class SyncResultHandler implements Runnable {
    
    final SyncActivity activity;
    
    SyncResultHandler(SyncActivity activity_arg) {
        activity = activity_arg;
    }
    
    @Override
    final public void run ()
    {
        activity.mHandler.post (activity.showSummaryTask);
        if ( BaseActivity.mDisplayItemsList.conflicts.size() > 0 )
        {
            BaseActivity.mbHandlingConflicts = true;
            Intent intent = new Intent (activity, ConflictsActivity.class);
            intent.putExtra ("DEVICENAME", SyncActivity.mRemoteDeviceName);
            intent.putExtra ("DEVICEUUID", SyncActivity.mRemoteDeviceUUID);
            activity.startActivityForResult (intent, 1);
        }
        else
        {
            if ( BaseActivity.mDisplayItemsList == null || (BaseActivity.mDisplayItemsList.fileCount+BaseActivity.mDisplayItemsList.folderCount) <= 0 )
            {
                activity.mHandler.post (activity.showResultsTask);
                Thread syncTask = new Thread (activity.startSyncTask);
                syncTask.start();
            }
            else
            {
                activity.mInstructionsLine1String.set (activity.getResources().getString (R.string.sync_waiting_to_start_sync_nitems1));
                // The second count is changes that are neither transfers nor deletes. For example,
                // 5 local plus 3 remote changes with 4 transfers and 1 delete give 8 - 5 = 3.
                activity.mInstructionsLine2String.set (activity.getResources().getString(R.string.sync_waiting_to_start_sync_nitems4,
                                                                    BaseActivity.mDisplayItemsList.transferCount,
                                                                    (BaseActivity.mDisplayItemsList.localChangeCount+BaseActivity.mDisplayItemsList.remoteChangeCount) - (BaseActivity.mDisplayItemsList.transferCount+BaseActivity.mDisplayItemsList.deleteCount),
                                                                    BaseActivity.mDisplayItemsList.deleteCount,
                                                                    BaseActivity.mDisplayItemsList.folderCount));
                activity.mHandler.post (activity.enableButtonsTask);
                // The status view is refreshed only on devices not flagged as small screens.
                if ( !BaseActivity.mbSmallScreenDevice )
                {
                    activity.mHandler.post (activity.updateStatusTask);
                }
            }
        }
    }
}

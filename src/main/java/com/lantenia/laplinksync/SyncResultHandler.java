package com.lantenia.laplinksync;

import android.content.Intent;

/**
 * Runs after the preview. It opens the conflicts screen when there are conflicts. Otherwise it
 * either starts syncing at once (no items) or shows the item counts and enables the buttons.
 */
class SyncResultHandler implements Runnable {
    
    final SyncActivity activity;
    
    SyncResultHandler(SyncActivity activity_arg) {
        activity = activity_arg;
    }
    
    @Override
    final public void run ()
    {
        activity.mainHandler.post (activity.showSummaryTask);
        if ( BaseActivity.mDisplayItemsList.conflictItems.size() > 0 )
        {
            BaseActivity.mbHandlingConflicts = true;
            Intent intent = new Intent (activity, ConflictsActivity.class);
            intent.putExtra ("DEVICENAME", SyncActivity.remoteDeviceName);
            intent.putExtra ("DEVICEUUID", SyncActivity.remoteDeviceUuid);
            // The result comes back to the activity with request code 1.
            activity.startActivityForResult (intent, 1);
        }
        else
        {
            // With no file or folder items there is nothing to confirm, so results are shown and
            // the sync task starts on its own thread.
            if ( BaseActivity.mDisplayItemsList == null || (BaseActivity.mDisplayItemsList.fileItemCount+BaseActivity.mDisplayItemsList.folderItemCount) <= 0 )
            {
                activity.mainHandler.post (activity.showResultsTask);
                Thread syncTask = new Thread (activity.startSyncTask);
                syncTask.start();
            }
            else
            {
                activity.statusText1.set (activity.getResources().getString (R.string.sync_waiting_to_start_sync_nitems1));
                // The second count is changed items: all local plus remote minus new and deleted.
                // Example: local 10, remote 5, new 3, deleted 2 gives 10.
                activity.statusText2.set (activity.getResources().getString(R.string.sync_waiting_to_start_sync_nitems4,
                                                                    BaseActivity.mDisplayItemsList.newItemCount,
                                                                    (BaseActivity.mDisplayItemsList.localItemCount+BaseActivity.mDisplayItemsList.remoteItemCount) - (BaseActivity.mDisplayItemsList.newItemCount+BaseActivity.mDisplayItemsList.deletedItemCount),
                                                                    BaseActivity.mDisplayItemsList.deletedItemCount,
                                                                    BaseActivity.mDisplayItemsList.folderItemCount));
                activity.mainHandler.post (activity.enableButtonsTask);
                // Small-screen devices skip the status update.
                if ( !BaseActivity.mbSmallScreenDevice )
                {
                    activity.mainHandler.post (activity.updateStatusTask);
                }
            }
        }
    }
}

/*
 * Refreshes sync progress on screen from counters that sync threads keep in the activity: the
 * status lines while code 612 is set, the overall bar, and the bars of rows whose status changed.
 * Changed items arrive through mDeferredFileOpMap, which maps an item path to a flag. With false
 * the item is looked up in localChanges and drawn in column 0; with true it comes from
 * remoteChanges and goes to column 2. Items missing from those maps feed the single hidden-items
 * row instead.
 */
package com.lantenia.laplinksync;

import android.widget.ProgressBar;
import android.widget.TableRow;

import com.lantenia.ultrasync.UltrasyncLibStatus;

import java.util.HashMap;

class ProgressUpdater implements Runnable {
    
    final SyncActivity activity;
    
    ProgressUpdater(SyncActivity activity_arg) {
        activity = activity_arg;
    }
    
    @Override
    public void run ()
    {
        TableRow row;
        ProgressBar itemProgress;
        SyncOptions statusItem;
        HashMap<String, Boolean> savedStatus;

        // Nothing to show until a sync has started or been cancelled
        if ( SyncActivity.mSyncStartTime.get() == 0 && !SyncActivity.mSyncCancelRequested.get() )
        {
            return;
        }

        // Only under result code 612 are the two instruction lines rewritten with the byte count
        // and the current file name. The name is cut at its end to fit the screen width minus the
        // line's padding.
        if ( activity.mSYNCRESULT_CODE == 612 )
        {
            activity.mInstructionsLine1.setText (activity.getResources().getString (R.string.sync_syncing_bytes,
                                                                        Long.toString (activity.mNumBytesTransferred.get())));
            activity.mInstructionsLine2.setText (ViewUtils.ellipsizeEnd (activity, 
                                                                  activity.getString (R.string.sync_syncing_itemname, 
                                                          activity.c_szTransferFileName), 
                                           activity.mInstructionsLine2.getTextSize(), 
                                           activity.mScreenWidthDp, activity.mInstructionsLine2.getPaddingLeft(), 
                                           activity.mInstructionsLine2.getPaddingRight()));
        }

        
        // Update the overall progress bar
        if ( BaseActivity.mDisplayItemsList.totalBytes > 0 )
        {
            // Byte-based percentage. The long byte count is multiplied before dividing, so 512 of
            // 2048 bytes gives 51200/2048 = 25.
            activity.mOverallProgressBar.setProgress ((int)((activity.mNumBytesTransferred.get()*100) / BaseActivity.mDisplayItemsList.totalBytes));
        }
        else if ( (BaseActivity.mDisplayItemsList.fileCount+BaseActivity.mDisplayItemsList.folderCount) > 0 )
        {
            // With no byte total, finished items are counted instead. All folders count as done,
            // plus deleted, renamed, collided and successful items, over files plus folders. For
            // example, 2 folders and 3 finished items out of 10 give 500/10 = 50.
            activity.mOverallProgressBar.setProgress (((BaseActivity.mDisplayItemsList.folderCount+activity.mTotalItemsDeleted.get()+
                    activity.mTotalItemsRenamed.get()+activity.mTotalItemsWithCollision.get()+
                    activity.mTotalItemsWithSuccessNoCollision.get())*100) / (BaseActivity.mDisplayItemsList.fileCount+BaseActivity.mDisplayItemsList.folderCount));
        }

        // Update item progress bars
        synchronized (activity.mDeferredFileOpMap)
        {
            // The map is copied and cleared under the lock, so sync threads can keep adding
            // updates while rows are redrawn outside it. Updates that arrive after the clear wait
            // for the next run.
            savedStatus = new HashMap<String, Boolean>(activity.mDeferredFileOpMap);
            activity.mDeferredFileOpMap.clear();
        }
        for (String itemPath:savedStatus.keySet())
        {
            if ( !savedStatus.get (itemPath).booleanValue() )
            {
                // A file's status has been updated, lets update the row's
                // progress bar
                statusItem = BaseActivity.mDisplayItemsList.localChanges.get (itemPath);
                // A path missing from localChanges counts as a hidden item and moves the hidden
                // row's left bar, if that row exists. An index of -1 means it does not.
                if ( statusItem == null )
                {
                    if ( activity.mHiddenItemsRowIndex != -1 )
                    {
                        row = (TableRow) activity.mSyncTable.getChildAt (activity.mHiddenItemsRowIndex);
                        itemProgress = (ProgressBar) row.getChildAt (0).findViewById (R.id.itemprogressbar);
                        // Bytes take precedence and the item ratio is the fallback. Each division
                        // is guarded, so a zero total leaves the bar as it is; 300 of 1200 hidden
                        // bytes shows 25.
                        if ( BaseActivity.mDisplayItemsList.hiddenPutBytes != 0 )
                        {
                            itemProgress.setProgress ((int)((activity.mHiddenLocalBytesDone*100L) / BaseActivity.mDisplayItemsList.hiddenPutBytes));
                        }
                        else if ( activity.mHiddenLocalItemCount != 0)
                        {
                            itemProgress.setProgress (((activity.mHiddenLocalItemsDone)*100) / activity.mHiddenLocalItemCount);
                        }
                    }
                    continue;
                }
                // A path with no row index has no visible row, so nothing is drawn for it.
                Integer rowIndex = SyncActivity.mLocalRowIndexMap.get (itemPath);
                if ( rowIndex != null )
                {
                    row = (TableRow) activity.mSyncTable.getChildAt (rowIndex.intValue());
                    itemProgress = (ProgressBar) row.getChildAt (0).findViewById (R.id.itemprogressbar);
                    // Did we have an error message?
                    if ( statusItem.status != UltrasyncLibStatus.Success.value() )
                    {
                        // Mark the failed item with a full secondary progress bar
                        itemProgress.setSecondaryProgress (100);
                    }
                    else
                    {
                        // The check keeps a zero bytesDone from being the divisor, and the long
                        // multiply keeps itemCount*100 out of int overflow.
                        if ( statusItem.bytesDone > 0 )
                        {
                            itemProgress.setProgress ((int)((statusItem.itemCount*(long)100) / statusItem.bytesDone));
                        }
                    }
                }
            }
            else
            {
                // A folder status has been updated. Let's update the row's progress bar
                statusItem = BaseActivity.mDisplayItemsList.remoteChanges.get (itemPath);
                // Uses the same hidden-row rule as the local side, but with the right-hand bar
                // (column 2) and the remote byte and item totals.
                if ( statusItem == null )
                {
                    if ( activity.mHiddenItemsRowIndex != -1 )
                    {
                        row = (TableRow) activity.mSyncTable.getChildAt (activity.mHiddenItemsRowIndex);
                        itemProgress = (ProgressBar) row.getChildAt (2).findViewById (R.id.itemprogressbar);
                        if ( BaseActivity.mDisplayItemsList.hiddenGetBytes != 0 )
                        {
                            itemProgress.setProgress ((int)((activity.mHiddenRemoteBytesDone*100L) / BaseActivity.mDisplayItemsList.hiddenGetBytes));
                        }
                        else if ( activity.mHiddenRemoteItemCount != 0)
                        {
                            itemProgress.setProgress (((activity.mHiddenRemoteItemsDone)*100) / activity.mHiddenRemoteItemCount);
                        }
                    }
                    continue;
                }
                Integer rowIndex = SyncActivity.mRemoteRowIndexMap.get (itemPath);
                if ( rowIndex != null )
                {
                    row = (TableRow) activity.mSyncTable.getChildAt (rowIndex.intValue());
                    itemProgress = (ProgressBar) row.getChildAt (2).findViewById (R.id.itemprogressbar);
                    // Did we have an error message?
                    if ( statusItem.status != UltrasyncLibStatus.Success.value() )
                    {
                        // Mark the failed item with a full secondary progress bar
                        itemProgress.setSecondaryProgress (100);
                    }
                    else
                    {
                        if ( statusItem.bytesDone > 0 )
                        {
                            itemProgress.setProgress ((int)((statusItem.itemCount*(long)100) / statusItem.bytesDone));
                        }
                    }
                }
            }
        }
    }
}

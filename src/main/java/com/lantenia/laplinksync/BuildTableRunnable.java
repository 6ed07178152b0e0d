/*
 * Rebuilds the sync status table from the shared BaseActivity.mDisplayItemsList and writes the
 * results back into SyncActivity. Those results are the rows, the cached arrow bitmaps, the row
 * counters and the static label-to-row maps. Item rows are only rebuilt while
 * SyncActivity.mSyncStartTime is 0. After that, only the later steps run: queuing a thumbnail job
 * on SyncActivity.mItemOpQueue when mbWaitingForThumbnail is set, and removing the wait dialog.
 * The three table parts are built in order, header first, so each row's child index is known
 * before the row is added.
 */
package com.lantenia.laplinksync;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Iterator;

    /**
     * Builds the status table in three parts. First a header row of two arrow icons. Then one row
     * per index, pairing local changes on the left with remote changes on the right. Last, an
     * optional summary row for items that were not listed.
     */
    class BuildTableRunnable implements Runnable {
    	
    	/**
    	 * The activity whose table, bitmaps, counters and helper view factories this runnable uses
    	 * and updates.
    	 */
    	final SyncActivity syncActivity;

    	BuildTableRunnable(SyncActivity syncActivity){
    		this.syncActivity = syncActivity;
    	}

        @Override
        public void run()
		{
            // The row count is the longer of the two lists. For example, 3 local and 5 remote
            // give 5 rows, and the shorter side is padded with invisible placeholders.
            int numItems = Math.max(BaseActivity.mDisplayItemsList.localChanges.size(), BaseActivity.mDisplayItemsList.remoteChanges.size());
            // Until the sync starts the item rows are built anew (conflict choices add items);
            // once it runs they stay, with their progress.
            if (SyncActivity.mSyncStartTime.get() != 0) {
                // With zero items nothing is added, not even the header or summary row, but the
                // thumbnail job and the wait dialog removal below still run.
                numItems = 0;
            } else {
                // Removes every row from mRowPosition to the end and keeps the rows above it. For
                // example, 9 children with mRowPosition 2 removes the 7 views at positions 2 to 8.
                syncActivity.mSyncTable.removeViews(syncActivity.mRowPosition, syncActivity.mSyncTable.getChildCount() - syncActivity.mRowPosition);
                // The counter starts one below mRowPosition and is raised once for the header and
                // once per item row. With n items it ends at mRowPosition + n, the index of the
                // last item row.
                syncActivity.mFolderIdxInProgress = syncActivity.mRowPosition - 1;
                syncActivity.mHiddenItemsRowIndex = -1;
            }
			
			// Zero when both change lists are empty or the sync has started.
			if (numItems > 0) {
	            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
	                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
	            lp.setMargins(0, 0, 0, 0);
	        	lp.gravity = Gravity.CENTER;

	        	TableRow tr = new TableRow(syncActivity.context);
	            tr.setLayoutParams(lp);

	            // Left arrow row
                if (syncActivity.mLeftToRightArrowIcon == null) {
	                Bitmap bitmap = BitmapFactory.decodeResource(syncActivity.getResources(),
	                        R.drawable.arrow_tbl_l2r);
	                syncActivity.mLeftToRightArrowIcon = Bitmap.createScaledBitmap(bitmap, DeviceUtils.iconSize36, DeviceUtils.iconSize36, true);
                    // createScaledBitmap can return its input when no scaling is needed, so the
                    // source is recycled only when it is a different object; otherwise the cached
                    // icon itself would be recycled.
                    if (syncActivity.mLeftToRightArrowIcon != bitmap) bitmap.recycle();
	            }
	            ImageView leftArrowIcon = new ImageView(syncActivity.context);
	            leftArrowIcon.setImageBitmap(syncActivity.mLeftToRightArrowIcon);
	            leftArrowIcon.setVisibility(View.VISIBLE);
	            tr.addView(leftArrowIcon);
                
	            // Dummy row
	            View dummyBtn = syncActivity.createHiddenArrowButton();
	            tr.addView(dummyBtn);
	            
	            // Right arrow row
                if (syncActivity.mRightToLeftArrowIcon == null) {
	                Bitmap bitmap = BitmapFactory.decodeResource(syncActivity.getResources(),
	                        R.drawable.arrow_tbl_r2l);
	                syncActivity.mRightToLeftArrowIcon = Bitmap.createScaledBitmap(bitmap, DeviceUtils.iconSize36, DeviceUtils.iconSize36, true);
                    if (syncActivity.mRightToLeftArrowIcon != bitmap) bitmap.recycle();
                }
	            ImageView rightArrowIcon = new ImageView(syncActivity.context);
	            rightArrowIcon.setImageBitmap(syncActivity.mRightToLeftArrowIcon);
	            rightArrowIcon.setVisibility(View.VISIBLE);
	            tr.addView(rightArrowIcon);
	            
	            // The header goes in first, at index mRowPosition, before any item row index is
	            // taken.
	            syncActivity.mSyncTable.addView(tr);
	            
	            syncActivity.mFolderIdxInProgress++;
	            
	            int thirdRow = 2;
	            int thirdCol = 2;
	            // The cell width comes from the third cell of the table's third row. The cast
	            // assumes that child is a TableRow with at least three cells.
	            View thirdChild = syncActivity.mSyncTable.getChildAt(thirdRow);
	            int childWidth = ((TableRow)thirdChild).getChildAt(thirdCol).getWidth();
	            // A width of 0 means the view has not been laid out yet, so the activity's
	            // precomputed one-third width is used instead.
	            if (childWidth == 0)
	            	childWidth = syncActivity.mOneThirdWidthDp;
	            
	         	// Iterate through the items and add sync status rows
	            int localCount = BaseActivity.mDisplayItemsList.localChanges.size();
	            Iterator<SyncOptions> localItr = null;
	            // The iterator stays null for an empty list; the loop checks for null before
	            // calling hasNext.
	            if (localCount > 0)
	            	localItr = BaseActivity.mDisplayItemsList.localChanges.values().iterator();
	            int remoteCount = BaseActivity.mDisplayItemsList.remoteChanges.size();
	            Iterator<SyncOptions> remoteItr = null;
	            if (remoteCount > 0)
	            	remoteItr = BaseActivity.mDisplayItemsList.remoteChanges.values().iterator();
	            
		        lp = new TableLayout.LayoutParams(
		                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
		        // One set of bottom-margin parameters is shared by all item rows and by the
		        // summary row.
		        lp.setMargins(0, 0, 0, 5);
		        for (int idx = 0; idx < numItems; idx++) {
		        	// The child count before adding equals the index this row will get, and that
		        	// index is what the row maps store.
		        	int newChildIdx = syncActivity.mSyncTable.getChildCount();
		            tr = new TableRow(syncActivity.context);
		            tr.setLayoutParams(lp);
		            SyncOptions localItem = null;
		            SyncOptions remoteItem = null;
		            // Each pass advances each iterator by at most one step, so left and right
		            // cells are paired by their position in the maps' value order.
		            boolean localActive = (localItr != null) && localItr.hasNext();
		            if (localActive) {
		            	localItem = localItr.next();
		            }
		            if (remoteItr != null && remoteItr.hasNext()) {
		            	remoteItem = remoteItr.next();
		            }
		            if (localItem != null) {
		            	View leftItem = null;
		        		// Values 2, 4 and 3 pick the view factory. Any other value leaves the left
		        		// cell out of the row and adds no map entry.
		        		if (localItem.progress == 2) {
		        			leftItem = syncActivity.createProgressItemView(localItem, childWidth, true);
		        		} else if (localItem.progress == 4) {
		        			leftItem = syncActivity.createFileItemView(localItem, childWidth, true);
		        		} else if (localItem.progress == 3) {
		        			leftItem = syncActivity.createDeleteItemView(localItem, childWidth, true);
		        		}
		        		if (leftItem != null) {
				            tr.addView(leftItem);
		            		SyncActivity.mLocalRowIndexMap.put(localItem.label, newChildIdx);
		        		}
		            } else {
		            	// Add a dummy item
		            	View leftItem = syncActivity.createProgressItemView(remoteItem, childWidth, true);
		            	leftItem.setVisibility(View.INVISIBLE);
			            tr.addView(leftItem);
		            }
	            	
	            	// Add a dummy row
		            dummyBtn = syncActivity.createHiddenArrowButton();
		            tr.addView(dummyBtn);
		            
		            if (remoteItem != null) {
		            	View rightItem = null;
		            	// The right side picks a view for values 1, 4 and 3; the left side uses 2
		            	// where this side uses 1.
		            	if (remoteItem.progress == 1) {
		            		rightItem = syncActivity.createProgressItemView(remoteItem, childWidth, false);
		            	} else if (remoteItem.progress == 4) {
		            		rightItem = syncActivity.createFileItemView(remoteItem, childWidth, false);
		            	} else if (remoteItem.progress == 3) {
		            		rightItem = syncActivity.createDeleteItemView(remoteItem, childWidth, false);
		            	}
		            	if (rightItem != null) {
				            tr.addView(rightItem);
		            		// Right-hand rows go into mRemoteRowIndexMap, while left-hand rows go
		            		// into mLocalRowIndexMap.
		            		SyncActivity.mRemoteRowIndexMap.put(remoteItem.label, newChildIdx);
		            	}
		            } else {
		            	// Add a dummy item
		            	View rightItem = syncActivity.createProgressItemView(localItem, childWidth, true);
		            	rightItem.setVisibility(View.INVISIBLE);
			            tr.addView(rightItem);
		            }
		            
		            syncActivity.mSyncTable.addView(tr);
		            syncActivity.mFolderIdxInProgress++;
		        }

                // These are the items not listed. For example, a localChangeCount of 12 with 5
                // listed leaves 7 for the summary cell.
                syncActivity.mHiddenLocalItemCount = BaseActivity.mDisplayItemsList.localChangeCount - BaseActivity.mDisplayItemsList.localChanges.size();
                syncActivity.mHiddenRemoteItemCount = BaseActivity.mDisplayItemsList.remoteChangeCount - BaseActivity.mDisplayItemsList.remoteChanges.size();
                // The summary row is added when either side has unlisted items, for example 7
                // local and 0 remote.
                if (syncActivity.mHiddenLocalItemCount > 0 || syncActivity.mHiddenRemoteItemCount > 0) {
                    // Add a row for the count of unlisted local/remote items
                    syncActivity.mHiddenItemsRowIndex = syncActivity.mSyncTable.getChildCount();
                    tr = new TableRow(syncActivity.context);
                    tr.setLayoutParams(lp);
                    View summaryItem = syncActivity.createExtraItemsView(syncActivity.mHiddenLocalItemCount, childWidth);
                    // A side with nothing hidden still gets its cell, made invisible, so the other
                    // side's cell stays in its column.
                    if (syncActivity.mHiddenLocalItemCount == 0)
                        summaryItem.setVisibility(View.INVISIBLE);
                    tr.addView(summaryItem);

                    View hiddenRow = syncActivity.createHiddenRow();
                    tr.addView(hiddenRow);

                    summaryItem = syncActivity.createExtraItemsView(syncActivity.mHiddenRemoteItemCount, childWidth);
                    if (syncActivity.mHiddenRemoteItemCount == 0)
                        summaryItem.setVisibility(View.INVISIBLE);
                    tr.addView(summaryItem);

                    syncActivity.mSyncTable.addView(tr);
                }
			}
            // This runs whether or not rows were built. A type-1 operation goes to
            // DataOperationRunnable, which runs refreshThumbnailsTask for any type other than 2
            // and 3.
            if (SyncActivity.mbWaitingForThumbnail) {
                // Add a listing thumbnail job
                OperationData thumbnailRequest = new OperationData();
                thumbnailRequest.setType(1);
                SyncActivity.mItemOpQueue.offer(thumbnailRequest);
            }

            // The wait dialog is dismissed only after the table is in place, and the field is
            // cleared so later null checks skip it.
            if (syncActivity.mWaitDialog != null) {
		        syncActivity.removeWaitDialog();
		        syncActivity.mWaitDialog = null;
	        }
        }
    }

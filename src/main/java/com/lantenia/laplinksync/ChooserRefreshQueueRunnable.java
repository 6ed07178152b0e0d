/*
 * Redraws the chooser grid from the directory map and closes the wait dialog. It then queues a
 * follow-up operation that walks every listed entry. When no current directory is set, it does
 * nothing at all.
 */
package com.lantenia.laplinksync;

import java.util.ArrayList;
import java.util.Collections;

class ChooserRefreshQueueRunnable implements Runnable {
	final RemoteFilesystemChooserActivity activity;

	ChooserRefreshQueueRunnable(RemoteFilesystemChooserActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
         if (activity.currentDir != null) {
            activity.updateActionState();

            activity.setLocationText(activity.currentDir.getDescription());

            ArrayList<DeviceEntry> gridData = new ArrayList<DeviceEntry>(activity.dirMap.values());
            Collections.sort(gridData);
            
            activity.gridAdapter = new FileItemAdapter(activity, activity.getApplicationContext(), R.layout.fsitem_grid, gridData, false);
            activity.gridView.setAdapter(activity.gridAdapter);
            activity.gridAdapter.notifyDataSetChanged();
            
            activity.removeWaitDialog();

            // An empty listing or a stop request queues nothing further.
            if (!activity.stopRequested && activity.dirMap.size() > 0) {
               // The pending map is refilled with every directory entry under its own key, and the
               // worker's type 2 case later drains it one key at a time.
               activity.pendingOperations.clear();
               for (String key : (Iterable<String>) activity.dirMap.keySet()) {
                  activity.pendingOperations.put(key, activity.dirMap.get(key));
               }

               OperationData newOp = new OperationData();
               // The new operation is given type 2 only when there is pending work and no stop was
               // requested. Otherwise it is queued without a type being set.
               if (activity.pendingOperations.size() > 0 && !activity.stopRequested) {
                  newOp.setType(2);
               }

               FilesystemChooserActivity.operationQueue.offer(newOp);
            }
         }
	}
}

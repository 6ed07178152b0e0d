/*
 * Rebuilds the chooser grid from the values in dirMap, sorted and given a new adapter, and then
 * removes the wait dialog. When the listing has entries and no stop is pending, it queues a worker
 * operation to compute folder sizes: type 1 on large screens and type 2 on small ones.
 */
package com.lantenia.laplinksync;

import java.util.ArrayList;
import java.util.Collections;

class AdapterRefresher implements Runnable {
	private final FilesystemChooserActivity activity;
	
	AdapterRefresher(FilesystemChooserActivity owner) {
		activity = owner;
	}

	@Override
	public void run() {
		activity.updateActionState();
		activity.setLocationText(activity.currentDir.getDescription());
		// The map values are copied into a new list, so the adapter's list does not change if the
		// worker later replaces dirMap.
		ArrayList list = new ArrayList(activity.dirMap.values());
		Collections.sort(list);
		activity.gridAdapter = new FileItemAdapter(activity, activity.getApplicationContext(),
				R.layout.fsitem_grid, list, false);
		activity.gridView.setAdapter(activity.gridAdapter);
		activity.gridAdapter.notifyDataSetChanged();
		// The dialog goes away before the size work is queued, so the grid appears at once with
		// placeholder counts.
		activity.removeWaitDialog();
		if (!activity.stopRequested && activity.dirMap.size()>0) {
			// Call the worker thread so we can compute the folder
			// sizes
			OperationData opData = new OperationData();
			if (!BaseActivity.mbSmallScreenDevice)
				opData.setType(1);
			else
				opData.setType(2);
			FilesystemChooserActivity.operationQueue.offer(opData);
		}
	}

}

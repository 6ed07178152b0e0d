/*
 * Blocks its thread until the operation loop has stopped, then removes the wait dialog and opens
 * SyncActivity.
 */
package com.lantenia.laplinksync;

import android.content.Intent;
import android.os.SystemClock;

class OpenSyncActivityRunnable implements Runnable {
	final FoldersActivity activity;

	OpenSyncActivityRunnable(FoldersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Cancels queued work, then polls workerExited every 200 ms; SecondaryOperationQueueRunnable sets
		// it true on exit.
		activity.cancelPendingOperations();

		while (!FoldersActivity.workerExited.get()) {
			SystemClock.sleep(200);
		}

		activity.removeWaitDialog();
		Intent syncIntent = new Intent(activity, SyncActivity.class);
		// DEVICENAME and DEVICEUUID are the same extra keys used when opening the remote folder
		// chooser.
		syncIntent.putExtra("DEVICENAME", activity.deviceName);
		syncIntent.putExtra("DEVICEUUID", activity.deviceUuid);
		activity.startActivity(syncIntent);
	}
}

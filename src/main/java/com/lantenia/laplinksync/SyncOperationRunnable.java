/*
 * Runs as a consumer loop on SyncActivity.mFileOpQueue. Type 3 ends the loop and type 2 resets the
 * file-cancel state. Any other type runs fetchThumbnailTask on the thread pool and blocks on
 * mAckBarrier until it trips. mShutdownComplete is false while the loop runs and true once the
 * queue is cleared and mFileOpQueueThread is null.
 */
package com.lantenia.laplinksync;

import java.util.concurrent.BrokenBarrierException;

class SyncOperationRunnable implements Runnable {

	final SyncActivity syncActivity;
	private boolean running;

	SyncOperationRunnable(SyncActivity syncActivity) {
		this.syncActivity = syncActivity;
		this.running = true;
	}

	public void run() {
		// Process anything in our file operation queue
		running = true;
		SyncActivity.mShutdownComplete.set(false);
		while (running) {
			try {
				// The pending operation and the active flag are cleared before blocking, so other
				// threads see no active operation while the queue is empty.
				syncActivity.mPendingOperation = null;
				syncActivity.mbOperationIsActiveWaitForCompletion.set(false);
				syncActivity.mPendingOperation = SyncActivity.mFileOpQueue.take();
				// The flag goes true as soon as an item is taken and stays true until the next
				// pass clears it.
				syncActivity.mbOperationIsActiveWaitForCompletion.set(true);
			} catch (InterruptedException e) {
				// Just poll again
				continue;
			}
			if (syncActivity.mPendingOperation != null) {
				// Run the operation
				if (syncActivity.mPendingOperation.getType() == 3) {
					running = false;
					// Stopping also clears the activity's cancel flag and the engine's per-file
					// cancel, so a later loop starts without a pending cancel.
					syncActivity.mbCancelFileOps.set(false);
					LanteniaSyncApplication.syncEngine.clearCurrentFileCancel();
				} else if (syncActivity.mPendingOperation.getType() == 2) {
					syncActivity.mbCancelFileOps.set(false);
					LanteniaSyncApplication.syncEngine.clearCurrentFileCancel();
				} else {
					// Reset before starting the task so the await uses a fresh barrier.
					syncActivity.mAckBarrier.reset();
					SyncActivity.mThreadPool.execute(syncActivity.fetchThumbnailTask);
					// Wait for the ack to come back from the posted
					// progress task
					try {
						syncActivity.mAckBarrier.await();
					} catch (BrokenBarrierException | InterruptedException e) {
					}
				}
			}
		}
		SyncActivity.mFileOpQueue.clear();
		syncActivity.mFileOpQueueThread = null;
		// Set last, after the queue is cleared and the thread field is nulled.
		SyncActivity.mShutdownComplete.set(true);
	}
}

package com.lantenia.laplinksync;

import java.util.concurrent.BrokenBarrierException;

/**
 * Worker loop that takes file operations one at a time. Type 3 cancels transfers and ends the
 * loop, type 2 only cancels transfers, and other types run progressTask and wait for its ack.
 */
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
		SyncActivity.shutdownComplete.set(false);
		while (running) {
			try {
				// Cleared before blocking, so pendingOp and fileOpActive read as idle while the
				// queue is empty.
				syncActivity.pendingOp = null;
				syncActivity.fileOpActive.set(false);
				syncActivity.pendingOp = SyncActivity.fileOpQueue.take();
				syncActivity.fileOpActive.set(true);
			} catch (InterruptedException e) {
				// Just poll again
				continue;
			}
			if (syncActivity.pendingOp != null) {
				// Run the operation
				if (syncActivity.pendingOp.getType() == 3) {
					running = false;
					syncActivity.cancelFileOps.set(false);
					LanteniaSyncApplication.syncEngine.cancelTransfers();
				} else if (syncActivity.pendingOp.getType() == 2) {
					syncActivity.cancelFileOps.set(false);
					LanteniaSyncApplication.syncEngine.cancelTransfers();
				} else {
					// Resetting before execute lets await pair with this task's ack and not an
					// earlier one.
					syncActivity.ackBarrier.reset();
					SyncActivity.threadPool.execute(syncActivity.progressTask);
					// Wait for the ack to come back from the posted
					// progress task
					try {
						syncActivity.ackBarrier.await();
					} catch (BrokenBarrierException | InterruptedException e) {
					}
				}
			}
		}
		// Operations still queued at exit are dropped, and only then is shutdownComplete set.
		SyncActivity.fileOpQueue.clear();
		syncActivity.fileOpThread = null;
		SyncActivity.shutdownComplete.set(true);
	}
}

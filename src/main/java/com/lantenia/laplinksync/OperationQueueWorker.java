package com.lantenia.laplinksync;

import java.util.concurrent.BrokenBarrierException;

class OperationQueueWorker implements Runnable {
	private boolean running;
	private final FilesystemChooserActivity activity;
	
	OperationQueueWorker(FilesystemChooserActivity owner) {
		activity = owner;
		running = true;
	}
	
	/**
	 * Takes operations one at a time. Type 6 stops the loop, type 4 clears stopRequested, and
	 * others run on the executor while this thread waits at loadBarrier, so only one runs at once.
	 */
	@Override
	public void run() {
		while (running) {
			try {
				activity.ready.set(false);
				activity.currentOperation = (OperationData) FilesystemChooserActivity.operationQueue.take();
				activity.ready.set(true);
			} catch (InterruptedException e) {
				continue;
			}
			if (activity.currentOperation.getType() == 6) {
				running = false;
				LanteniaSyncApplication.syncEngine.clearCurrentFileCancel();
			} else if (activity.currentOperation.getType() == 4) {
				activity.stopRequested = false;
				LanteniaSyncApplication.syncEngine.clearCurrentFileCancel();
			} else {
				// Run the task and wait until it reaches the barrier
				activity.loadBarrier.reset();
				FilesystemChooserActivity.executor.execute(activity.getRefreshTask());
				try {
					activity.loadBarrier.await();
				} catch (InterruptedException e) {
				} catch (BrokenBarrierException e) {
				}
			}
		}
		// On exit, queued operations are dropped and workerExited is set, which releases any ResultWaiter
		// polling it.
		FilesystemChooserActivity.operationQueue.clear();
		activity.ready.set(false);
		FilesystemChooserActivity.workerExited.set(true);
		activity.clearViews();
		activity.workerThread = null;
	}
}

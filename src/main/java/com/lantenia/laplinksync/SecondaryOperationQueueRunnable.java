package com.lantenia.laplinksync;

import java.util.concurrent.BrokenBarrierException;

class SecondaryOperationQueueRunnable implements Runnable {

	final FoldersActivity activity;
	private boolean running;

	SecondaryOperationQueueRunnable(FoldersActivity activity) {
		this.activity = activity;
		running = true;
	}

	@Override
	public void run() {
		running = true;
		// workerExited stays false while this loop runs and turns true on exit; other runnables poll it to
		// wait for the stop.
		FoldersActivity.workerExited.set(false);

		while (running) {
			try {
				activity.currentOperation = null;
				// operationActive is false while waiting on the queue and true while an operation
				// is held.
				activity.operationActive.set(false);

				activity.currentOperation = (OperationData) FoldersActivity.operationQueue.take();

				activity.operationActive.set(true);
			} catch (InterruptedException e) {
				continue;
			}

			if (activity.currentOperation != null) {
				// 24 ends the loop
				if (activity.currentOperation.getType() == 24) {
					running = false;
					activity.cancelAll = false;
					// Types 24 and 23 both clear the engine's cancel flag; only 24 ends the loop.
					LanteniaSyncApplication.syncEngine.clearCurrentFileCancel();
					continue;
				}

				if (activity.currentOperation.getType() == 23) {
					activity.cancelAll = false;
					LanteniaSyncApplication.syncEngine.clearCurrentFileCancel();
					continue;
				}

				// Initialize barrier to perform work
				activity.startBarrier.reset();
				FoldersActivity.syncExecutor.execute(activity.refreshRemoteTask);
				try {
					activity.startBarrier.await();
				} catch (BrokenBarrierException | InterruptedException ie) {
				}
			}
		}

		// Operations left in the queue are discarded on exit.
		FoldersActivity.operationQueue.clear();
		activity.localThread = null;
		FoldersActivity.workerExited.set(true);
	}
}

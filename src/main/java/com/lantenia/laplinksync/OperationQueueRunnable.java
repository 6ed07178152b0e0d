/*
 * Consumer loop for secondaryOperationQueue. It takes each operation into activity.nextOperation,
 * stops on type 24 and clears secondaryCancelled on type 23. Any other type runs ioTask on
 * syncExecutor, and this thread then waits on stopBarrier until the worker releases it. Operations
 * are therefore handled one at a time.
 */
package com.lantenia.laplinksync;

import java.util.concurrent.BrokenBarrierException;

class OperationQueueRunnable implements Runnable {

	final FoldersActivity activity;
	private boolean running;

	OperationQueueRunnable(FoldersActivity activity) {
		this.activity = activity;
		running = true;
	}

	@Override
	public void run() {
		running = true;

		while (running) {
			try {
				activity.nextOperation = (OperationData) FoldersActivity.secondaryOperationQueue.take();
			} catch (InterruptedException e) {
				// An interrupted take retries while running is still true.
				continue;
			}

			// 24 ends the loop
			if (activity.nextOperation.getType() == 24) {
				running = false;
				continue;
			}

			if (activity.nextOperation.getType() == 23) {
				activity.secondaryCancelled = false;
				continue;
			}

			// Initialize barrier to perform work
			activity.stopBarrier.reset();

			// The barrier is reset before the task starts so that the worker's await pairs with
			// this thread's await.
			FoldersActivity.syncExecutor.execute(activity.ioTask);
			try {
				activity.stopBarrier.await();
			} catch (BrokenBarrierException | InterruptedException ie) {
			}
		}

		FoldersActivity.secondaryOperationQueue.clear();
		activity.remoteThread = null;
	}
}

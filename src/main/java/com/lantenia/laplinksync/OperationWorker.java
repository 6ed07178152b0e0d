package com.lantenia.laplinksync;

import java.util.concurrent.BrokenBarrierException;

/**
 * Worker class to process all operations in order
 *
 */

class OperationWorker implements Runnable {
	final ConflictsActivity m_cActivity;
	private boolean running;

	OperationWorker(ConflictsActivity parent) {
        m_cActivity = parent;
		running = true;
	}

	/**
	 * workerExited is false while this loop runs and true after it exits. While waiting on the queue,
	 * lastOperation is null and syncRunning is false. An interrupt just retries.
	 */
	public void run() {
		running = true;
		m_cActivity.workerExited.set(false);
		while(running) {

			try {
				m_cActivity.lastOperation = null;
				m_cActivity.syncRunning.set(false);
				m_cActivity.lastOperation = ConflictsActivity.workerOperations.take();
				m_cActivity.syncRunning.set(true);
			} catch (InterruptedException ie) {
				continue;
			}
			if(m_cActivity.lastOperation == null)
				continue;
			// Type 3 stops this worker, type 2 only halts the current work
			if(m_cActivity.lastOperation.getType() == 3) {
				running = false;
				m_cActivity.workerStopped.set(false);
				LanteniaSyncApplication.syncEngine.clearCurrentFileCancel();
				continue;
			} else if(m_cActivity.lastOperation.getType() == 2) {
				m_cActivity.workerStopped.set(false);
				LanteniaSyncApplication.syncEngine.clearCurrentFileCancel();
				continue;
			}
			// The barrier is reset for each operation, and the worker blocks until the task side
			// also reaches it, so operations run one at a time.
			m_cActivity.workerBarrier.reset();
			ConflictsActivity.executor.execute(m_cActivity.updateTask);
			try {
				m_cActivity.workerBarrier.await();
			} catch (BrokenBarrierException bbe) {
				continue;
			} catch (InterruptedException ie) {
				continue;
			}
		}
		// On stop, queued operations are dropped and workerThread is cleared.
		ConflictsActivity.workerOperations.clear();
		m_cActivity.workerThread = null;
		m_cActivity.workerExited.set(true);
	}
 


}

/*
 * Loop that takes operations from the shared uiOperations queue in order. An operation of type 3
 * ends the loop and type 2 clears uiStopped. Any other operation starts rebuildTask on the
 * executor and blocks on uiBarrier until that task reaches it too. On exit the queue is emptied
 * and the activity's uiThread reference is cleared.
 */
package com.lantenia.laplinksync;

import java.util.concurrent.BrokenBarrierException;

/**
 * Worker class to process all pending operations in order
 *
 */
class PendingOperationWorker implements Runnable {
	final ConflictsActivity m_cActivity;
	private boolean running;

	PendingOperationWorker(ConflictsActivity parent) {
        m_cActivity = parent;
		running = true;
	}
	public void run() {
		running = true;
		
		while(running) {
			OperationData operation;
			try {
				// An interrupt only retries the take, so interrupting never ends the loop.
				operation = ConflictsActivity.uiOperations.take();
			} catch (InterruptedException ie) {
				continue;
			}
			// Type 3 stops this worker, type 2 only halts the current work
			if(operation.getType() == 3) {
				running = false;
				continue;
			} else if(operation.getType() == 2) {
				m_cActivity.uiStopped.set(false);
				continue;
			}
			
			
			// Reset so a barrier broken by an earlier run can be used again.
			m_cActivity.uiBarrier.reset();
			ConflictsActivity.executor.execute(m_cActivity.rebuildTask);
			try {
				m_cActivity.uiBarrier.await();
			} catch (BrokenBarrierException bbe) {
				continue;
			} catch (InterruptedException ie) {
				continue;
			}
		}

		ConflictsActivity.uiOperations.clear();

		m_cActivity.uiThread = null;
	}

	
}

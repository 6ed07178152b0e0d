/*
 * Delivers a finished OperationData to its OperationListener when run, so the callback can be
 * posted to run on another thread. A null listener makes run do nothing.
 */
package com.lantenia.laplinksync;

class OperationCallbackRunnable implements Runnable {
    final AppState owner;
	private OperationListener callback = null;
	private OperationData operation = null;

	public OperationCallbackRunnable(AppState owner, OperationListener callback, OperationData operation) {
        this.owner = owner;

		this.callback = callback;
		this.operation = operation;
	}


	@Override
	public void run() {
		if (callback != null)
			callback.onOperationComplete(operation);
	}
}

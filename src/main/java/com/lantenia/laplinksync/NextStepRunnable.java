/*
 * Wraps handleNextStep() in a Runnable so it can be posted to a handler or thread.
 */
package com.lantenia.laplinksync;

class NextStepRunnable implements Runnable {
	final WrapperActivity activity;

	NextStepRunnable(final WrapperActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.handleNextStep();
	}

}

/*
 * Calls continueInit() only while mbInitialized is false, then queues mAnim1Runnable on the UI
 * thread whether or not that step ran.
 */
package com.lantenia.laplinksync;


class InitRunnable implements Runnable {
	final WrapperActivity activity;

	InitRunnable(final WrapperActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (!activity.mbInitialized)
			activity.continueInit();

		activity.runOnUiThread(activity.mAnim1Runnable);
	}

}

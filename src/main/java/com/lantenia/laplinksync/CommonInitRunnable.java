/*
 * Calls continueInitCommon() only while mbInitialized is false, then in every case queues
 * mAnim1Runnable on the UI thread.
 */
package com.lantenia.laplinksync;

class CommonInitRunnable implements Runnable {
	final WrapperActivity activity;

	CommonInitRunnable(final WrapperActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (!activity.mbInitialized)
			activity.continueInitCommon();

		activity.runOnUiThread(activity.mAnim1Runnable);
	}

}

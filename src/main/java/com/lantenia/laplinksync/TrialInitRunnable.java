/*
 * Continues trial setup only while mbInitialized is false and mRegistration is not expired, then
 * switches screens on the UI thread only if mbRunNow is set.
 */
package com.lantenia.laplinksync;

class TrialInitRunnable implements Runnable {
	final WrapperActivity activity;

	TrialInitRunnable(final WrapperActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if ((!activity.mbInitialized) && (!activity.mRegistration.isExpired()))
			activity.continueInitTrial();

		if (activity.mbRunNow)
			activity.runOnUiThread(activity.mMoveScreensRunnable);
	}

}

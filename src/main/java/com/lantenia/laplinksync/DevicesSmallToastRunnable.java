/*
 * Shows the toast whose resource id is in toastMessageRes when the runnable runs.
 */
package com.lantenia.laplinksync;

class DevicesSmallToastRunnable implements Runnable {
    DevicesSmallToastRunnable(DevicesActivitySmall activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.showToast(this.activity.toastMessageRes);
	}

	final DevicesActivitySmall activity;
}

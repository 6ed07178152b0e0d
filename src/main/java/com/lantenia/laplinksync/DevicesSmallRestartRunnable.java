/*
 * Shows the authentication dialog again and clears remoteBusy, so a later finish runnable starts
 * no summary service.
 */
package com.lantenia.laplinksync;

class DevicesSmallRestartRunnable implements Runnable {
	DevicesSmallRestartRunnable(DevicesActivitySmall activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.showAuthDialog();
		this.activity.remoteBusy = false;
	}

	final DevicesActivitySmall activity;
}

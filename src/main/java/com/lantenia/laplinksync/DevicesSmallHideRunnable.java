/*
 * Shows the SSL fallback dialog and clears remoteBusy, so a later finish runnable starts no
 * summary service.
 */
package com.lantenia.laplinksync;

class DevicesSmallHideRunnable implements Runnable {
	DevicesSmallHideRunnable(DevicesActivitySmall activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.showSslFallbackDialog();
		this.activity.remoteBusy = false;
	}

	final DevicesActivitySmall activity;
}

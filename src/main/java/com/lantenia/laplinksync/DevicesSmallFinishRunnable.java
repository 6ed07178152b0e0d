package com.lantenia.laplinksync;

import android.content.Intent;

class DevicesSmallFinishRunnable implements Runnable {
	DevicesSmallFinishRunnable(DevicesActivitySmall activity) {
		this.activity = activity;
    }
 
	/**
	 * Starts the summary service if one was pending and closes the wait dialog.
	 */
	@Override
	public void run() {
		if (this.activity.remoteBusy) {
			Intent intent = new Intent(this.activity, LocalFSSummaryService.class);
			intent.putExtra("SMALLDEVICE", BaseActivity.mbPhoneDevice);
			this.activity.startService(intent);
		}

		// Cleared in every case, so a later finish does not start the service again.
		this.activity.remoteBusy = false;
		this.activity.removeWaitDialog();
		// Dropping the reference means a retry has no wait dialog to reshow.
		this.activity.waitDialog = null;
	}

	final DevicesActivitySmall activity;
}

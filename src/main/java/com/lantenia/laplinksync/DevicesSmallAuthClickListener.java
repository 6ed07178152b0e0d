/*
 * Handles the authenticate button on the small screen: dismisses currentDialog, shows a wait
 * dialog titled with the device name and starts the auth thread, in that order.
 */
package com.lantenia.laplinksync;

import android.view.View;

class DevicesSmallAuthClickListener implements View.OnClickListener {
	DevicesSmallAuthClickListener(DevicesActivitySmall activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (this.activity.currentDialog != null) {
			this.activity.currentDialog.dismiss();
			this.activity.currentDialog = null;
		}
		this.activity.waitDialog = this.activity.showWaitDialog(
			this.activity.deviceName,
			this.activity.getString(R.string.progress_title_authenticating),
			true);
		this.activity.startAuthThread(true);
	}

	final DevicesActivitySmall activity;
}

/*
 * Handles the authenticate button: closes the open dialog, shows an authenticating wait dialog
 * titled with the device name, then starts the auth thread.
 */
package com.lantenia.laplinksync;

import android.view.View;

class DevicesAuthClickListener implements View.OnClickListener {
	DevicesAuthClickListener(DevicesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (this.activity.dialog != null) {
			this.activity.dialog.dismiss();
			this.activity.dialog = null;
		}
		this.activity.waitDialog = this.activity.showWaitDialog(
			this.activity.deviceName,
			this.activity.getString(R.string.progress_title_authenticating),
			true);
		this.activity.startAuthThread(true);
	}

	final DevicesActivity activity;
}

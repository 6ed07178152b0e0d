/*
 * Handles cancel during authentication: closes the wait and open dialogs, clears authRequested,
 * passes onAuthResponse false, true and empty credentials, then restarts the refresh thread.
 */
package com.lantenia.laplinksync;

import android.view.View;

class DevicesCancelClickListener implements View.OnClickListener {
	DevicesCancelClickListener(DevicesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.removeWaitDialog();
		if (this.activity.dialog != null) {
			this.activity.dialog.dismiss();
			this.activity.dialog = null;
		}
		this.activity.authRequested.set(false);
		LanteniaSyncApplication.syncEngine.onAuthResponse(false, true, "", "");
		this.activity.startRefreshThread();
	}

	final DevicesActivity activity;
}

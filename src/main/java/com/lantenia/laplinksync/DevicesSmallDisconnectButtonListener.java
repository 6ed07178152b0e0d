/*
 * Ends a pending authentication from its dialog: closes the wait and current dialogs, clears
 * authenticating, passes onAuthResponse false, true and empty credentials, then resumes polling.
 */
package com.lantenia.laplinksync;

import android.view.View;

class DevicesSmallDisconnectButtonListener implements View.OnClickListener {
	DevicesSmallDisconnectButtonListener(DevicesActivitySmall activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.removeWaitDialog();
		if (this.activity.currentDialog != null) {
			this.activity.currentDialog.dismiss();
			this.activity.currentDialog = null;
		}

		this.activity.authenticating.set(false);
		LanteniaSyncApplication.syncEngine.onAuthResponse(false, true, "", "");
		this.activity.startPolling();
	}

	final DevicesActivitySmall activity;
}

/*
 * Closes the wait dialog and the current dialog without touching the engine, the flags or polling.
 */
package com.lantenia.laplinksync;

import android.view.View;

class DevicesSmallDismissListener implements View.OnClickListener {
	DevicesSmallDismissListener(DevicesActivitySmall activity) {
		this.activity = activity;
    }
 
    @Override
    public void onClick(View v) {
		this.activity.removeWaitDialog();
		if (this.activity.currentDialog != null) {
			this.activity.currentDialog.dismiss();
			this.activity.currentDialog = null;
		}
    }

	final DevicesActivitySmall activity;
}

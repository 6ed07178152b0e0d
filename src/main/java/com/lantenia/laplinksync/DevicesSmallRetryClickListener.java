/*
 * Closes the current dialog and shows again the wait dialog held in waitDialog, if one is held;
 * otherwise only the dialog closes.
 */
package com.lantenia.laplinksync;

import android.view.View;

class DevicesSmallRetryClickListener implements View.OnClickListener {
	DevicesSmallRetryClickListener(DevicesActivitySmall activity) {
		this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    	if (this.activity.currentDialog != null) {
			this.activity.currentDialog.dismiss();
			this.activity.currentDialog = null;
    	}
		if (this.activity.waitDialog != null) {
			this.activity.waitDialog.show();
		}
	}

	final DevicesActivitySmall activity;
}

package com.lantenia.laplinksync;

import android.view.View;

class DevicesSmallDisconnectClickListener implements View.OnClickListener {
	DevicesSmallDisconnectClickListener(DevicesActivitySmall activity) {
		this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    	// Cancels the connection first, then closes the open dialog. The wait dialog is left as it
    	// is.
    	LanteniaSyncApplication.syncEngine.disconnect2();
    	if (this.activity.currentDialog != null) {
			this.activity.currentDialog.dismiss();
			this.activity.currentDialog = null;
    	}
    }

	final DevicesActivitySmall activity;
}

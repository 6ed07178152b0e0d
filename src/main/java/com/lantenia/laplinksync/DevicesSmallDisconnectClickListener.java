package com.lantenia.laplinksync;

import android.view.View;

class DevicesSmallDisconnectClickListener implements View.OnClickListener {
	DevicesSmallDisconnectClickListener(DevicesActivitySmall activity) {
		this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    	// Cancels the connection first, then closes the open dialog. disconnect leaves no 1001 to
    	// come, so the finish runnable that closes the wait dialog is posted here.
    	LanteniaSyncApplication.syncEngine.disconnect();
    	this.activity.refreshHandler.post(this.activity.finishRunnable);
    	if (this.activity.currentDialog != null) {
			this.activity.currentDialog.dismiss();
			this.activity.currentDialog = null;
    	}
    }

	final DevicesActivitySmall activity;
}

package com.lantenia.laplinksync;

import android.content.DialogInterface;

class DevicesSmallAuthCancelListener implements DialogInterface.OnCancelListener {
	DevicesSmallAuthCancelListener(DevicesActivitySmall activity) {
		this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    	// Canceling authentication drops the connection, posts the finish runnable and
    	// resumes polling for devices.
    	LanteniaSyncApplication.syncEngine.disconnect();
        this.activity.showToast(R.string.toastdevices_cancel_auth);
    	this.activity.refreshHandler.post(this.activity.finishRunnable);
    	this.activity.startPolling();
    }

	final DevicesActivitySmall activity;
}

package com.lantenia.laplinksync;

class DevicesSmallConnectTask implements Runnable {
    DevicesSmallConnectTask(DevicesActivitySmall activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		LanteniaSyncApplication.syncEngine.onAuthResponse(true, false, this.activity.username, this.activity.password);
	    // Only a failed connect shows the error toast and clears remoteBusy and
	    // authenticating. On success both flags stay as they were.
	    if (!LanteniaSyncApplication.syncEngine.connectToDevice(
				this.activity,
				this.activity.selectedDevice,
				this.activity.useSslFallback)) {
	    	this.activity.showToast(R.string.error_unable_to_connect);
	    	this.activity.remoteBusy = false;
	    	this.activity.authenticating.set(false);
	    }
	}

	final DevicesActivitySmall activity;
}

/*
 * Runs one connect attempt: hands the stored username and password to the engine, then connects to
 * the selected device. Only a failure shows a toast and clears busy and authRequested.
 */
package com.lantenia.laplinksync;

class DevicesConnectTask implements Runnable {
	DevicesConnectTask(DevicesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		LanteniaSyncApplication.syncEngine.onAuthResponse(true, false, this.activity.username, this.activity.password);
		if (!LanteniaSyncApplication.syncEngine.connectToDevice(
			this.activity,
			this.activity.selectedDevice,
			this.activity.useSslFallback)) {
			this.activity.showToast(R.string.error_unable_to_connect);
			this.activity.busy = false;
			this.activity.authRequested.set(false);
		}
	}

	final DevicesActivity activity;
}

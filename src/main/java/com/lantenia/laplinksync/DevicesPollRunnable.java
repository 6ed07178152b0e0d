package com.lantenia.laplinksync;

import android.os.SystemClock;

/**
 * Polls for devices until stopped. While paused it skips the search but keeps sleeping and growing
 * the interval.
 */
class DevicesPollRunnable implements Runnable {
	DevicesPollRunnable(DevicesActivity activity) {
		this.activity = activity;
		this.paused = false;
		this.running = true;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void setStopped(boolean stopped) {
		this.running = !stopped;
	}

	@Override
	public void run() {
		while (this.running) {
			if (!this.paused) {
				// releaseAll runs on the old entries before collectDevices refills the same list.
				DeviceUtils.releaseAll(this.activity.devices);
				if (LanteniaSyncApplication.syncEngine.collectDevices(this.activity.devices)) {
					boolean hasDevices = this.activity.devices.size() > 0;
					if (hasDevices) {
						this.activity.instructionTextId = R.string.devices_top_instructions;
						this.activity.wifiHandler.post(this.activity.layoutDevicesRunnable);
					} else {
			        	this.activity.instructionTextId = R.string.devices_no_active;
			        	// The table is laid out empty too, so tiles of PCs that left go.
			        	this.activity.wifiHandler.post(this.activity.layoutDevicesRunnable);
					}
					this.activity.wifiHandler.post(this.activity.statusTextRunnable);
				} else {
		        	// A failed search is reported as Wi-Fi not active, and the toast
		        	// runnable is posted.
		        	this.activity.instructionTextId = R.string.devices_no_active;
		        	this.activity.wifiHandler.post(this.activity.statusTextRunnable);
		        	this.activity.toastResId = R.string.error_wifi_not_active_toast;
		        	this.activity.wifiHandler.post(this.activity.toastRunnable);
				}
			}
            SystemClock.sleep(this.activity.currentIntervalMs);
            // The interval grows by refreshIntervalMs per pass, capped at timeoutMs. For example,
            // starting at 1000 with a step of 1000 and a cap of 3000 gives 1000, 2000, 3000, 3000.
            this.activity.currentIntervalMs = Math.min(this.activity.timeoutMs, this.activity.currentIntervalMs + this.activity.refreshIntervalMs);
		}
	}

	private volatile boolean paused;
	private volatile boolean running;
	final DevicesActivity activity;
}

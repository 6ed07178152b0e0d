/*
 * Polls for devices on a background thread until stopped, refilling activity.devices and posting
 * UI updates through two handlers. Each pass sleeps pollDelay, which grows by shortDelay per pass
 * up to longDelay. Pausing skips the search but still sleeps and still grows the delay.
 */
package com.lantenia.laplinksync;

import android.os.SystemClock;

class DevicesSmallPollRunnable implements OperationListener, Runnable {
	DevicesSmallPollRunnable(DevicesActivitySmall activity) {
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
		// The volatile flags are read once per pass, so a stop takes effect only after the current
		// sleep ends.
		while (this.running) {
			if (!this.paused) {
                // releaseAll runs on the old entries before collectDevices refills the same list.
                DeviceUtils.releaseAll(this.activity.devices);
                if (LanteniaSyncApplication.syncEngine.collectDevices(this.activity.devices)) {
                    boolean hasDevices = this.activity.devices.size() > 0;
                    if (hasDevices) {
                        // topInstructionsRes is written on this thread and read on the UI thread
                        // by the posted runnables.
                        this.activity.topInstructionsRes = R.string.devices_top_instructions;
                        this.activity.mainHandler.post(this.activity.showDeviceListRunnable);
                    } else {
                        this.activity.topInstructionsRes = R.string.devices_no_active;
                    }
                    // updateListRunnable is posted after every successful search, whether or not
                    // devices were found. A failed search posts nothing.
                    this.activity.disconnectHandler.post(this.activity.updateListRunnable);
				}
			}
			
            SystemClock.sleep(this.activity.pollDelay);
            // E.g. with pollDelay 1000, shortDelay 500 and longDelay 2000, the sleeps are 1000,
            // 1500, 2000, 2000 ms and so on.
            this.activity.pollDelay = Math.min(this.activity.longDelay, this.activity.pollDelay + this.activity.shortDelay);
		}
	}

	private volatile boolean paused;
	private volatile boolean running;
	final DevicesActivitySmall activity;

	@Override
	public void onOperationComplete(OperationData op) {
	}
}

/*
 * A Runnable that shows the devices activity's SSL fallback dialog and then clears its busy flag.
 */
package com.lantenia.laplinksync;

class ResetAuthRunnable implements Runnable {

    final DevicesActivity devicesActivity;
    
    ResetAuthRunnable(DevicesActivity devicesActivity) {
        this.devicesActivity = devicesActivity;
    }

    @Override
    public void run()
	{
		devicesActivity.showSslFallbackDialog();
		devicesActivity.busy = false;
	}
};

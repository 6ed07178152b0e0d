/*
 * A Runnable that shows the devices activity's authentication dialog, then clears its busy flag.
 */
package com.lantenia.laplinksync;

class ResetStateRunnable implements Runnable
{
	final DevicesActivity devicesActivity;
	
	ResetStateRunnable(DevicesActivity devicesActivity)
	{
		this.devicesActivity = devicesActivity;
	}


	@Override
	public void run()
	{
		devicesActivity.showAuthDialog();
        devicesActivity.busy = false;
	}
};

/*
 * A Runnable that calls layoutDevices on the devices activity each time it runs, for posting to a
 * handler.
 */
package com.lantenia.laplinksync;

class RefreshRunnable implements Runnable
{
	final DevicesActivity devicesActivity;
	
	RefreshRunnable(DevicesActivity devicesActivity)
	{
		this.devicesActivity = devicesActivity;
	}


	@Override
	public void run()
	{
		devicesActivity.layoutDevices();
	}
};

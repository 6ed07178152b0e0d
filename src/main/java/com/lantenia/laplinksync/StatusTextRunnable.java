/*
 * Sets the title info text to the string resource held in the activity's instructionTextId. The id
 * is read when the runnable runs, not when it is created.
 */
package com.lantenia.laplinksync;

class StatusTextRunnable implements Runnable
{
	final DevicesActivity devicesActivity;
	
	StatusTextRunnable(DevicesActivity devicesActivity)
	{
		this.devicesActivity = devicesActivity;
	}

	@Override
	public void run()
	{
		devicesActivity.titleInfoView.setText(
			devicesActivity.getString(devicesActivity.instructionTextId));
	}
};

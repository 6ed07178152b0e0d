/*
 * Sets the title text to the string resource held in topInstructionsRes, read when the runnable
 * runs so the latest value shows.
 */
package com.lantenia.laplinksync;

class DevicesSmallStatusRunnable implements Runnable {
    DevicesSmallStatusRunnable(DevicesActivitySmall activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
    	this.activity.titleInfo.setText(this.activity.getString(this.activity.topInstructionsRes));
	}

	final DevicesActivitySmall activity;
}

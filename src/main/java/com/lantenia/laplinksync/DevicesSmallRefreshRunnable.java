/*
 * Redraws the device list from the adapter's data, then refits the list view's height to its rows.
 */
package com.lantenia.laplinksync;

class DevicesSmallRefreshRunnable implements Runnable {
	DevicesSmallRefreshRunnable(DevicesActivitySmall activity) {
		this.activity = activity;
    }
 
    @Override
    public void run() {
    	this.activity.deviceAdapter.notifyDataSetChanged();
		ViewUtils.fitListViewHeight(this.activity.deviceList);
    }

	final DevicesActivitySmall activity;
}

package com.lantenia.laplinksync;

class DevicesSmallUpdateRunnable implements Runnable {
	DevicesSmallUpdateRunnable(DevicesActivitySmall activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Picks the heading from the list size, posts statusTextRunnable, then redraws and refits the
		// list.
		if (this.activity.devices.size() > 0) {
			this.activity.topInstructionsRes = R.string.devices_small_top_instructions;
		} else {
			this.activity.topInstructionsRes = R.string.devices_no_active;
		}
		this.activity.mainHandler.post(this.activity.statusTextRunnable);
		this.activity.deviceAdapter.notifyDataSetChanged();
		ViewUtils.fitListViewHeight(this.activity.deviceList);
	}

	final DevicesActivitySmall activity;
}

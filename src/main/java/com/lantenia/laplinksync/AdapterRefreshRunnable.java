/*
 * Tells the chooser's current grid adapter that its data changed, so the grid redraws entries
 * edited in place.
 */
package com.lantenia.laplinksync;

class AdapterRefreshRunnable implements Runnable {
	final RemoteFilesystemChooserActivity activity;

	AdapterRefreshRunnable(RemoteFilesystemChooserActivity activity) {
		this.activity = activity;
	}
	public void run() {
		activity.gridAdapter.notifyDataSetChanged();
	}
}

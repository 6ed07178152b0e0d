/*
 * Removes the activity's wait dialog when run, so the call can be posted or executed.
 */
package com.lantenia.laplinksync;

class RemoveWaitDialogRunnable implements Runnable {

	final FoldersActivity activity;

	RemoveWaitDialogRunnable(FoldersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeWaitDialog();
	}
}

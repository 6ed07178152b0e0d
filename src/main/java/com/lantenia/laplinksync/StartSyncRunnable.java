/*
 * Clears the sync engine's progress listener when run.
 */
package com.lantenia.laplinksync;

class StartSyncRunnable implements Runnable {

	final SyncActivity syncActivity;

	StartSyncRunnable(SyncActivity syncActivity) {
		this.syncActivity = syncActivity;
	}


	@Override
	public void run() {
		LanteniaSyncApplication.syncEngine.clearProgressListener();
	}

}

/*
 * Shares DevicesLaunchListener's sequence. It detaches the activity from the sync engine,
 * disconnects and clears the progress listener. It then dismisses the result dialog, waits for
 * worker threads, and opens the small-screen or regular devices activity with CLEAR_TOP.
 */
package com.lantenia.laplinksync;

import android.content.Intent;
import android.view.View;

class DevicesRedirectListener implements View.OnClickListener {

	final SyncActivity syncActivity;

	DevicesRedirectListener(SyncActivity syncActivity) {
		this.syncActivity = syncActivity;
	}


	@Override
	public void onClick(View v) {

		LanteniaSyncApplication.syncEngine.removeListener(syncActivity);
		LanteniaSyncApplication.syncEngine.disconnect();
		LanteniaSyncApplication.syncEngine.clearProgressListener();

		// The dialog is dismissed, but mResultDialog keeps its reference.
		if (syncActivity.mResultDialog != null) {
			syncActivity.mResultDialog.dismiss();
		}

		// Blocks until the activity's worker threads are done, before the devices screen is
		// started.
		syncActivity.waitForWorkers();

		Intent i;
		if (BaseActivity.mbSmallScreenDevice) {
			i = new Intent(
					syncActivity,
					DevicesActivitySmall.class);
		} else {
			i = new Intent(
					syncActivity,
					DevicesActivity.class);
		}
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		syncActivity.startActivity(i);
	}

}

/*
 * Leaves the sync screen for the device list. It first stops this activity from receiving sync
 * engine events, disconnects, clears the progress listener and closes any result dialog. It then
 * waits for the worker threads and starts the small-screen or regular devices activity.
 */
package com.lantenia.laplinksync;

import android.content.Intent;
import android.view.View;

class DevicesLaunchListener implements View.OnClickListener {

	final SyncActivity syncActivity;

	DevicesLaunchListener(SyncActivity syncActivity) {
		this.syncActivity = syncActivity;
	}


	@Override
	public void onClick(View v) {

		LanteniaSyncApplication.syncEngine.removeListener(syncActivity);
		LanteniaSyncApplication.syncEngine.disconnect();
		LanteniaSyncApplication.syncEngine.clearProgressListener();


		if (syncActivity.mResultDialog != null) {
			syncActivity.mResultDialog.dismiss();
		}

		syncActivity.waitForWorkers();

		Intent i;
		// The activity is chosen by the small-screen flag set in BaseActivity.
		if (BaseActivity.mbSmallScreenDevice) {
			i = new Intent(
					syncActivity,
					DevicesActivitySmall.class);
		} else {
			i = new Intent(
					syncActivity,
					DevicesActivity.class);
		}
		// CLEAR_TOP finishes any activities above an existing instance of the target in the task.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		syncActivity.startActivity(i);
	}

}

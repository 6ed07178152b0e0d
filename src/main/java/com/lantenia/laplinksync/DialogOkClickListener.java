/*
 * Handles OK on the disconnected notice built by DisconnectedDialogRunnable2 and reaches the
 * activity through that runnable. It disconnects the engine, dismisses the dialog, waits for
 * workers, then opens the devices activity.
 */
package com.lantenia.laplinksync;

import android.content.Intent;
import android.view.View;

class DialogOkClickListener implements View.OnClickListener {

	final DisconnectedDialogRunnable2 parent;
	DialogOkClickListener(DisconnectedDialogRunnable2 parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		// Only disconnect is called here; the activity's engine listener and progress listener are
		// not removed.
		LanteniaSyncApplication.syncEngine.disconnect();

		// Dismissed, but mResultDialog is left set.
		if (parent.syncActivity.mResultDialog != null) {
			parent.syncActivity.mResultDialog.dismiss();
		}

		parent.syncActivity.waitForWorkers();

		Intent i;
		if (BaseActivity.mbSmallScreenDevice) {
			i = new Intent(parent.syncActivity, DevicesActivitySmall.class);
		} else {
			i = new Intent(parent.syncActivity, DevicesActivity.class);
		}
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		parent.syncActivity.startActivity(i);
	}

}

package com.lantenia.laplinksync;

import android.content.Intent;
import android.view.View;

/**
 * Dismisses the disconnection dialog and returns the user to the device
 * list, clearing the activity task stack above the devices screen.
 */
class ReturnToDevicesListener implements View.OnClickListener {
	final DisconnectedDialogRunnable owner;

	ReturnToDevicesListener(DisconnectedDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View arg0) {
		// Folder pairs are saved before leaving.
		owner.activity.validateAndSave(false);

		if (owner.activity.yesNoDialog != null) {
			owner.activity.yesNoDialog.dismiss();
		}

		final Intent devIntent;
		// Small-screen devices use a separate devices activity.
		if (BaseActivity.mbSmallScreenDevice) {
			devIntent = new Intent(owner.activity, DevicesActivitySmall.class);
		} else {
			devIntent = new Intent(owner.activity, DevicesActivity.class);
		}

		// CLEAR_TOP finishes the activities above an existing devices screen instead of stacking a
		// new one.
		devIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		owner.activity.startActivity(devIntent);
	}
}

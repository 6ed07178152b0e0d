/*
 * Closes the activity's yes/no dialog if open and nulls the field, letting
 * DisconnectedDialogRunnable show its dialog later.
 */
package com.lantenia.laplinksync;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
	final FoldersActivity activity;

	DismissDialogListener(FoldersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.yesNoDialog != null) {
			activity.yesNoDialog.dismiss();
			activity.yesNoDialog = null;
		}
	}
}

package com.lantenia.laplinksync;

import android.view.View;

/**
 * Handles a click on a folder pair's button. Shows a wait dialog, remembers
 * the clicked view and runs the background task for it.
 */
class DisconnectClickListener implements View.OnClickListener {
	final FoldersActivity activity;

	DisconnectClickListener(FoldersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.isRemoteOsTypeThree) {
			// iOS lockdown mode; show a notice instead.
			activity.showToast(R.string.folders_ios_lockdown);
		} else {
			// Saves the folder pairs before the wait dialog appears and the refresh task is
			// queued.
			activity.validateAndSave(false);

			activity.waitDialog = activity.showWaitDialog(
					activity.getString(R.string.folders_please_wait),
					activity.getString(R.string.folders_please_wait_details),
					true);

			// Cancelling the wait dialog asks for confirmation first, because accepting the cancel
			// disconnects.
			activity.waitDialog.setOnCancelListener(
					new CancelDisconnectListener(this));

			BaseActivity.mIdx = 4;
			activity.pendingView = v;
			activity.cancelPendingOperations();
			// Pending operations are cancelled before the refresh task is queued on the shared
			// executor.
			FoldersActivity.syncExecutor.execute(activity.browseRemoteTask);
		}
	}
}

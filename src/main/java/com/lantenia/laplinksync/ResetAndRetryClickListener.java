/*
 * Closes any result dialog and clears its field before cancelling the current sync operation.
 */
package com.lantenia.laplinksync;

import android.view.View;

class ResetAndRetryClickListener implements View.OnClickListener {

	final SyncActivity syncActivity;

	ResetAndRetryClickListener(SyncActivity syncActivity) {
		this.syncActivity = syncActivity;
	}


	@Override
	public void onClick(View v) {
        if (syncActivity.mResultDialog != null) {
            syncActivity.mResultDialog.dismiss();
            syncActivity.mResultDialog = null;
        }
        syncActivity.cancelSyncOperation();
	}

}

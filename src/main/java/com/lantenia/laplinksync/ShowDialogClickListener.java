package com.lantenia.laplinksync;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {

	final SyncActivity syncActivity;

	ShowDialogClickListener(SyncActivity syncActivity) {
		this.syncActivity = syncActivity;
	}


	@Override
	public void onClick(View v) {
        // Trades the result dialog for the existing progress dialog and marks the menu item as
        // enabled again. Each step is skipped if its object is missing.
        if (syncActivity.mResultDialog != null) {
            syncActivity.mResultDialog.dismiss();
            syncActivity.mResultDialog = null;
        }
        if (syncActivity.mWaitDialog != null) {
            syncActivity.mWaitDialog.show();
        }
        if (syncActivity.mMenuItem != null) {
            syncActivity.mMenuItem.setEnabled(true);
        }
	}

}

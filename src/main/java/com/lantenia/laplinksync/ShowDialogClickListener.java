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
        // running. Each step is skipped if its object is missing.
        if (syncActivity.resultDialog != null) {
            syncActivity.resultDialog.dismiss();
            syncActivity.resultDialog = null;
        }
        if (syncActivity.progressDialog != null) {
            syncActivity.progressDialog.show();
        }
        if (syncActivity.menuItem != null) {
            syncActivity.menuItem.setRunning(true);
        }
	}

}

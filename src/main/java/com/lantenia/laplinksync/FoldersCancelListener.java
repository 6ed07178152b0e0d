/*
 * When the dialog is cancelled, it asks the shared sync engine to cancel the current file. The
 * stored FoldersActivity is never used.
 */
package com.lantenia.laplinksync;

import android.content.DialogInterface;

class FoldersCancelListener implements DialogInterface.OnCancelListener {

	private final FoldersActivity activity;
	
	FoldersCancelListener(FoldersActivity owner) {
		activity=owner;
	}
	
	@Override
	public void onCancel(DialogInterface arg0) {
		LanteniaSyncApplication.syncEngine.setCurrentFileCancel();
	}

}

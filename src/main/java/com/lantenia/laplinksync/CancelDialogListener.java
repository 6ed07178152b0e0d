/*
 * When the wait dialog is cancelled, it hides the dialog, shows a canceling toast and cancels the
 * queued work.
 */
package com.lantenia.laplinksync;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
	
	private final FilesystemChooserActivity activity;
	
	CancelDialogListener(FilesystemChooserActivity owner) {
		activity = owner;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		activity.removeWaitDialog();
		activity.showToast(R.string.fschooser_canceling_request_toast);
		activity.cancelOperations();
		// If a directory is open, the earlier selection index is restored and the open button is
		// enabled again.
		if (activity.currentDir != null) {
			activity.selectedIndex = activity.previousSelectedIndex;
			activity.openButton.setEnabled(true);
		}
	}

}

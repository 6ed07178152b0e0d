/*
 * On click, closes the chooser's current dialog and sets the field to null so other code sees that
 * no dialog is open. A second click does nothing.
 */
package com.lantenia.laplinksync;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
	private final FilesystemChooserActivity activity;
	
	DismissDialogClickListener(FilesystemChooserActivity owner) {
		activity = owner;
	}
	
	@Override
	public void onClick(View v) {
		// Dismiss the current dialog
		if (activity.dialog!=null) {
			activity.dialog.dismiss();
			activity.dialog=null;
		}		
	}

}

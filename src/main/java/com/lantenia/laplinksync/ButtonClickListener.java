package com.lantenia.laplinksync;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
	private final FilesystemChooserActivity activity;
	
	ButtonClickListener(FilesystemChooserActivity owner) {
		activity = owner;
	}
	
	/**
	 * Starts the new-folder flow on the owning chooser.
	 */
	@Override
	public void onClick(View view) {
		activity.onNewFolder();
	}

}

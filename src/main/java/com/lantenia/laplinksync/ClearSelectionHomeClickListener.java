package com.lantenia.laplinksync;

import android.view.View;

class ClearSelectionHomeClickListener implements View.OnClickListener {
	final FilesystemChooserActivity activity;

	ClearSelectionHomeClickListener(FilesystemChooserActivity owner) {
		activity = owner;
	}

	/**
	 * Drops the open directory, then reselects the mode stored in
	 * BaseActivity.mFolderpairInfo.position.
	 */
	@Override
	public void onClick(View v) {
		activity.currentDir = null;
		activity.switchMode(BaseActivity.mFolderpairInfo.position);
	}

}

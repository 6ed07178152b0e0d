package com.lantenia.laplinksync;

import android.view.View;

class ClearSelectionClickListener implements View.OnClickListener {
	final FilesystemChooserActivity activity;

	ClearSelectionClickListener(FilesystemChooserActivity owner) {
		activity = owner;
	}

	/**
	 * currentDir is cleared before switchMode so the chooser restarts in the mode from
	 * BaseActivity.mFolderpairInfo.position.
	 */
	@Override
	public void onClick(View v) {
		activity.currentDir = null;
		activity.switchMode(BaseActivity.mFolderpairInfo.position);
	}

}

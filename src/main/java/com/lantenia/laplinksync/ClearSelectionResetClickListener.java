/*
 * Sets currentDir to null and only then calls switchMode with the shared folder-pair position, so
 * switchMode runs with no directory open.
 */
package com.lantenia.laplinksync;

import android.view.View;

class ClearSelectionResetClickListener implements View.OnClickListener {
	final FilesystemChooserActivity activity;

	ClearSelectionResetClickListener(FilesystemChooserActivity owner) {
		activity = owner;
	}

	@Override
	public void onClick(View v) {
		activity.currentDir = null;
		activity.switchMode(BaseActivity.mFolderpairInfo.position);
	}

}

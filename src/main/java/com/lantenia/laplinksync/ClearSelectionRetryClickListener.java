/*
 * The retry click drops the open directory and then calls switchMode with
 * BaseActivity.mFolderpairInfo.position, the same as the other clear-selection listeners.
 */
package com.lantenia.laplinksync;

import android.view.View;

class ClearSelectionRetryClickListener implements View.OnClickListener {
	final FilesystemChooserActivity activity;

	ClearSelectionRetryClickListener(FilesystemChooserActivity owner) {
		activity = owner;
	}

	@Override
	public void onClick(View v) {
		activity.currentDir = null;
		activity.switchMode(BaseActivity.mFolderpairInfo.position);
		
	}

}

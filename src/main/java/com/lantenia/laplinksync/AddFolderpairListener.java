package com.lantenia.laplinksync;

import android.view.View;

/**
 * Creates a new folder pair and adds a row for it to the sync table.
 */
class AddFolderpairListener implements View.OnClickListener {
	final FoldersActivity activity;

	AddFolderpairListener(FoldersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FileInfo folderPair = FoldersActivity.createFolderPair(activity, 0);
		BaseActivity.mAllFolderpairs.add(folderPair);

		// The new pair's index is its list position; row tags use it to find the pair again.
		int folderIndex = BaseActivity.mAllFolderpairs.size() - 1;

		activity.addFolderRow(folderIndex, 0, folderPair, false);
	}
}

package com.lantenia.laplinksync;

import android.view.View;

/**
 * Creates a new folder pair and adds a row for it to the sync table.
 */
class AddFolderpairListener implements View.OnClickListener {
	final FoldersActivity activity;
	// location type of the new pair: 0 pictures, 1 music, 2 video, 3 docs, 4 other
	final int type;

	AddFolderpairListener(FoldersActivity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		FileInfo folderPair = activity.createFolderPair(type);
		BaseActivity.mAllFolderpairs.add(folderPair);

		// The new pair's index is its list position; row tags use it to find the pair again.
		int folderIndex = BaseActivity.mAllFolderpairs.size() - 1;

		activity.addFolderRow(folderIndex, 0, folderPair, false);
	}
}

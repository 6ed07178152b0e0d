package com.lantenia.laplinksync;

import android.view.View;

/**
 * Opens the local folder chooser for the clicked row. The button is kept in pendingView and
 * mIdx 2 marks the local side, so onActivityResult relabels this button.
 */
class ShowMenuClickListener implements View.OnClickListener {
	final FoldersActivity activity;

	ShowMenuClickListener(FoldersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		BaseActivity.mIdx = 2;
		activity.pendingView = v;
		activity.chooseFolder(v);
	}
}

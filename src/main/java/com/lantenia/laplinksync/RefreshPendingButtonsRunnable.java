/*
 * Rebinds each button in localButtons to the label of the pair at its tag index, then clears the
 * list for the next type-22 scan.
 */
package com.lantenia.laplinksync;

import android.widget.Button;

class RefreshPendingButtonsRunnable implements Runnable {

	final FoldersActivity activity;

	RefreshPendingButtonsRunnable(FoldersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		for (Button localButton : activity.localButtons) {
			int folderIndex = (Integer) localButton.getTag();

			FileInfo folderPair = BaseActivity.mAllFolderpairs.get(folderIndex);

			activity.bindLocalLabel(localButton, folderPair);
		}

		activity.localButtons.clear();
	}
}

/*
 * Rebinds each remote button in remoteButtonsByPath to the label of the pair at its tag index,
 * then empties the map. All of this runs under the map's lock because other runnables fill and
 * read the map.
 */
package com.lantenia.laplinksync;

import android.widget.Button;

import java.util.Collection;

class RefreshButtonsRunnable implements Runnable {

	final FoldersActivity activity;

	RefreshButtonsRunnable(FoldersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		synchronized (activity.remoteButtonsByPath) {
			Collection<Button> buttons = activity.remoteButtonsByPath.values();

			for (Button button : buttons) {
				int folderIndex = (Integer) button.getTag();

				FileInfo folderPair = BaseActivity.mAllFolderpairs.get(folderIndex);

				if (folderPair != null) {
					activity.bindRemoteLabel(button, folderPair);
				}
			}
			activity.remoteButtonsByPath.clear();
		}
	}
}

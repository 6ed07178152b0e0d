package com.lantenia.laplinksync;

import android.widget.Button;
import android.widget.TableRow;

/**
 * Posted by the remote worker once a remote library's summary is listed. Every row whose remote
 * path is that library takes its file and folder counts and size, and its remote button is
 * relabelled.
 */
class ThumbnailLoadedRunnable implements Runnable {
	final FoldersActivity activity;
	final String remotePath;
	final DeviceEntry summary;

	ThumbnailLoadedRunnable(FoldersActivity activity, String remotePath, DeviceEntry summary) {
		this.activity = activity;
		this.remotePath = remotePath;
		this.summary = summary;
	}

	@Override
	public void run() {
		int tableRowCount = activity.syncTable.getChildCount();
		for (int idx = 1; idx < tableRowCount; idx++) {
			Button remoteButton = (Button) ((TableRow) activity.syncTable.getChildAt(idx)).getChildAt(4);
			FileInfo folderPair = BaseActivity.mAllFolderpairs.get((Integer) remoteButton.getTag());
			if (remotePath.equals(folderPair.remotePath)) {
				// Same fields as createFolderPair copies from a remote library.
				folderPair.readOnly = summary.busy.get();
				folderPair.sortKey = summary.state;
				folderPair.state = summary.count;
				folderPair.modifiedTime = summary.totalBytes;
				activity.bindRemoteLabel(remoteButton, folderPair);
			}
		}
	}
}

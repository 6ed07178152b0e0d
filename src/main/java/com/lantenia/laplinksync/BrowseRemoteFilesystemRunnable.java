package com.lantenia.laplinksync;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.ImageButton;
import android.widget.TableRow;

class BrowseRemoteFilesystemRunnable implements Runnable {
	final FoldersActivity activity;

	BrowseRemoteFilesystemRunnable(FoldersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// pendingView must be a row button tagged with its folder pair index; the ImageButton at
		// child 3 carries the pair's type as its tag.
		int folderIndex = (Integer) activity.pendingView.getTag();

		BaseActivity.mSelectedFolderpair = BaseActivity.mAllFolderpairs.get(folderIndex);

		TableRow parent = (TableRow) activity.pendingView.getParent();

		ImageButton syncIconButton = (ImageButton) parent.getChildAt(3);

		BaseActivity.mSelectedFolderpair.type = (Integer) syncIconButton.getTag();

		// Wait for the operation thread to finish before starting the activity
		while (!FoldersActivity.workerExited.get()) {
			// SecondaryOperationQueueRunnable sets workerExited to true when it leaves its loop; until
			// then this polls every 200 ms.
			SystemClock.sleep(200);
		}

		BaseActivity.mFolderpairInfo = BaseActivity.mSelectedFolderpair;

		Intent intentBrowse = new Intent(activity, RemoteFilesystemChooserActivity.class);
		intentBrowse.putExtra("DEVICENAME", activity.deviceName);
		intentBrowse.putExtra("DEVICEUUID", activity.deviceUuid);
		intentBrowse.putExtra("INT_FLAGS", 2);

		activity.startActivityForResult(intentBrowse, 2);
		activity.removeWaitDialog();
	}
}

/*
 * Handles the create button. It queues a type-25 operation with the new folder path under
 * "filename", then points the selected pair at that folder and redraws its label. Expanded pairs
 * use secondaryOperationQueue and change the local side. Other pairs use operationQueue and change
 * the remote side.
 */
package com.lantenia.laplinksync;

import android.view.View;
import android.widget.Button;

class CreateSubfolderConfirmListener implements View.OnClickListener {

	final CreateSubfolderDialogRunnable owner;
	final String path;

	CreateSubfolderConfirmListener(CreateSubfolderDialogRunnable owner,
			String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public void onClick(View view) {
		// Queue the create-folder operation (25) on the matching queue
		if (BaseActivity.mSelectedFolderpair.expanded) {

			OperationData operation = new OperationData();
			operation.putParam("filename", path);
			operation.setType(25);
			FoldersActivity.secondaryOperationQueue.offer(operation);
		} else {
			OperationData operation = new OperationData();
			operation.putParam("filename", path);
			operation.setType(25);
			FoldersActivity.operationQueue.offer(operation);
		}

		// The pair is updated here without waiting for the queued operation. Counts, sizes and
		// thumbnails are zeroed or cleared because they described the previous folder.
		if (BaseActivity.mSelectedFolderpair.expanded) {
			BaseActivity.mSelectedFolderpair.path = path;
			// The local name takes the remote name, which is the last segment the dialog appended.
			// For example, path "/sdcard/Music/Live" gets displayName "Live".
			BaseActivity.mSelectedFolderpair.displayName = BaseActivity.mSelectedFolderpair.remoteName;
			BaseActivity.mSelectedFolderpair.totalBytes = 0;
			BaseActivity.mSelectedFolderpair.folderCount = 0;
			BaseActivity.mSelectedFolderpair.fileCount = 0;
			BaseActivity.mSelectedFolderpair.thumbnail = null;

			// hidden is the flag CreateSubfolderCancelListener checks before queueing a local
			// refresh.
			BaseActivity.mSelectedFolderpair.hidden = true;
			Button localButton = (Button) owner.activity.pendingRow.getChildAt(2);
			owner.activity.bindLocalLabel(localButton, BaseActivity.mSelectedFolderpair);
		} else {
			BaseActivity.mSelectedFolderpair.remotePath = path;
			BaseActivity.mSelectedFolderpair.remoteName = BaseActivity.mSelectedFolderpair.displayName;
			BaseActivity.mSelectedFolderpair.modifiedTime = 0;
			BaseActivity.mSelectedFolderpair.state = 0;
			BaseActivity.mSelectedFolderpair.sortKey = 0;
			BaseActivity.mSelectedFolderpair.largeThumbnail = null;

			// readOnly is the flag CreateSubfolderCancelListener checks before queueing a remote
			// refresh.
			BaseActivity.mSelectedFolderpair.readOnly = true;
			Button remoteButton = (Button) owner.activity.pendingRow.getChildAt(4);
			owner.activity.bindRemoteLabel(remoteButton, BaseActivity.mSelectedFolderpair);
		}

		// State is cleared and the dialog closed only after the label has been rebound.
		owner.activity.pendingView = null;
		BaseActivity.mDirInfo = null;

		if (owner.activity.yesNoDialog != null) {
			owner.activity.yesNoDialog.dismiss();
			owner.activity.yesNoDialog = null;
		}
	}
}

/*
 * Closes the create-subfolder question without creating anything and queues a type-22 refresh for
 * the selected pair instead. An expanded pair that is not hidden adds its local button (row child
 * 2) to localButtons and uses secondaryOperationQueue. A pair that is not expanded and not
 * readOnly maps its remote button (child 4) by remotePath and uses operationQueue.
 */
package com.lantenia.laplinksync;

import android.view.View;
import android.widget.Button;

class CreateSubfolderCancelListener implements View.OnClickListener {

	final CreateSubfolderDialogRunnable owner;

	CreateSubfolderCancelListener(CreateSubfolderDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		if (owner.activity.yesNoDialog != null) {
			owner.activity.yesNoDialog.dismiss();
			owner.activity.yesNoDialog = null;
		}

		if (BaseActivity.mSelectedFolderpair.expanded) {
			if (!BaseActivity.mSelectedFolderpair.hidden) {
				Button btn = (Button) owner.activity.pendingRow.getChildAt(2);
				owner.activity.localButtons.add(btn);
				OperationData operation = new OperationData();
				operation.setType(22);
				FoldersActivity.secondaryOperationQueue.offer(operation);
			}
		} else {
			if (!BaseActivity.mSelectedFolderpair.readOnly) {
				Button remoteButton = (Button) owner.activity.pendingRow.getChildAt(4);
				// remoteButtonsByPath is also read and cleared by other runnables, so writes take
				// its lock.
				synchronized (owner.activity.remoteButtonsByPath) {
					owner.activity.remoteButtonsByPath.put(BaseActivity.mSelectedFolderpair.remotePath, remoteButton);
				}
				OperationData operation = new OperationData();
				operation.setType(22);
				FoldersActivity.operationQueue.offer(operation);
			}
		}
	}
}

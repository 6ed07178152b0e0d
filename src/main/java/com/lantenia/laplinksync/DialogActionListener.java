package com.lantenia.laplinksync;

import android.view.View;
import android.widget.Button;

/**
 * Performs the action confirmed in a yes/no dialog: remove all folder pairs,
 * delete the pending row, or disconnect.
 */
class DialogActionListener implements View.OnClickListener {
	final FoldersActivity activity;
	final int action;

	DialogActionListener(FoldersActivity activity, int action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void onClick(View v) {
		// Action codes: 1 removes every folder pair, 2 deletes pendingRow, 3 disconnects; every
		// action then closes the yes/no dialog.
		if (action == 1) {
			// Remove all folder pairs and reset state.
			activity.deleteAllSyncJobs();
			activity.resetOperations();
			activity.resetSecondary();

			BaseActivity.mAllFolderpairs.clear();

			activity.syncTable.removeAllViews(); // clears the views from the
			                                     // table
			activity.enableMenuItem(R.id.menu_actionbar_item_delete, false);
		} else if (action == 2) {
			// Delete Selected
			if (activity.syncTable.getChildCount() == 2) {
				// Two rows left; clear the whole table.
				activity.syncTable.removeAllViews();
				BaseActivity.mAllFolderpairs.clear();

				activity.deleteAllSyncJobs();

				activity.enableMenuItem(R.id.menu_actionbar_item_delete, false);
			} else {
				// The local button at child 2 carries the row's folder pair index as its tag.
				Button btn = (Button) activity.pendingRow.getChildAt(2);

				activity.syncTable.removeView(activity.pendingRow);

				int folderIndex = (Integer) btn.getTag();

				// The pair stays in mAllFolderpairs so other rows' index tags stay valid; it is
				// only flagged through selected. Out-of-range tags are skipped.
				if (folderIndex < BaseActivity.mAllFolderpairs.size()) {
					FileInfo folderPair = BaseActivity.mAllFolderpairs.get(folderIndex);
					if (folderPair != null) {
						folderPair.selected = true;
					}
				}
			}

			// Nothing is saved once the table is empty.
			if (activity.syncTable.getChildCount() > 0) {
				activity.validateAndSave(false);
			}
		} else if (action == 3) {
			LanteniaSyncApplication.syncEngine.disconnect();
		}

		if (activity.yesNoDialog != null) {
			activity.yesNoDialog.dismiss();
			activity.yesNoDialog = null;
		}
	}
}

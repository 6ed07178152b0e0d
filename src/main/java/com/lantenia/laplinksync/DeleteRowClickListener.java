package com.lantenia.laplinksync;

import android.view.View;
import android.widget.TableRow;

/**
 * Asks before deleting the clicked row's folder pair; yes runs DialogActionListener action 2 on
 * pendingRow.
 */
class DeleteRowClickListener implements View.OnClickListener {
	final FoldersActivity activity;

	DeleteRowClickListener(FoldersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.pendingRow = (TableRow) v.getParent();
		activity.showYesNoDialog(activity.getString(R.string.areusure_title),
				activity.getString(R.string.areusure_deletesyncitems_question, activity.deviceName), 2);
	}
}

package com.lantenia.laplinksync;

import android.widget.Button;
import android.widget.TableRow;

/**
 * Shows one folder button of a table row in the error colour: child 2 is the local button,
 * child 4 the remote one. Relabelling the button sets the normal colour again.
 */
class MarkErrorColorRunnable implements Runnable {
	final FoldersActivity activity;
	final int rowIndex;
	final int childIndex;

	MarkErrorColorRunnable(FoldersActivity activity, int rowIndex, int childIndex) {
		this.activity = activity;
		this.rowIndex = rowIndex;
		this.childIndex = childIndex;
	}

	@Override
	public void run() {
		TableRow row = (TableRow) activity.syncTable.getChildAt(rowIndex);
		if (row != null) {
			((Button) row.getChildAt(childIndex)).setTextColor(activity.getResources().getColor(R.color.llserror));
		}
	}
}

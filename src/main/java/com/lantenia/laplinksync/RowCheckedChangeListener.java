package com.lantenia.laplinksync;

import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TableRow;

/**
 * Toggles the enabled state of the per-row controls (local folder button,
 * sync type button and remote folder button) when a row's selection
 * checkbox changes.
 */
class RowCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final FoldersActivity activity;

	RowCheckedChangeListener(FoldersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Assumes the checkbox sits directly in a TableRow whose children 2, 3 and 4 are the local
		// Button, the sync-type ImageButton and the remote Button; any other layout throws
		// ClassCastException.
		TableRow row = (TableRow) buttonView.getParent();

		if (isChecked) {
			((Button) row.getChildAt(2)).setEnabled(true);
			((ImageButton) row.getChildAt(3)).setEnabled(true);
			((Button) row.getChildAt(4)).setEnabled(true);
		} else {
			((Button) row.getChildAt(2)).setEnabled(false);
			((ImageButton) row.getChildAt(3)).setEnabled(false);
			((Button) row.getChildAt(4)).setEnabled(false);
		}
	}
}

/*
 * Toggles selection in the grid. Clicking the marked item clears the mark, and clicking another
 * item moves the mark to it. The open button, rootPath and location text are updated to match each
 * case.
 */
package com.lantenia.laplinksync;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectListener implements AdapterView.OnItemClickListener {
	private final FilesystemChooserActivity activity;
	
	ItemSelectListener(FilesystemChooserActivity owner) {
		activity = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		DeviceEntry oldItem = null;
		DeviceEntry newItem = null;
		// The old item is looked up by selectedIndex before anything changes, so its mark can be
		// cleared if a different item is picked.
		if (activity.selectedIndex.intValue() != -1) {
			if (activity.gridAdapter.items != null)
				oldItem = (DeviceEntry) activity.gridAdapter.items
						.get(activity.selectedIndex.intValue());
		}
		if (activity.gridAdapter.items != null)
			newItem = (DeviceEntry) activity.gridAdapter.items.get(position);
		if (newItem.selected) {
			newItem.selected = false;
			activity.openButton.setEnabled(false);
			activity.selectedIndex = -1;
			// After a deselect, rootPath falls back to the open directory, or to the library path
			// string when no directory is open.
			if (activity.currentDir != null)
				activity.rootPath = activity.currentDir.getDescription();
			else
				activity.rootPath = activity.getResources().getString(
						R.string.fschooser_library_path);
			activity.setLocationText(activity.rootPath);
		} else {
			newItem.selected = true;
			if (oldItem != null)
				oldItem.selected = false;
			activity.openButton.setEnabled(true);
			activity.selectedIndex = position;
			activity.rootPath = newItem.getDescription();
			activity.setLocationText(activity.rootPath);
		}
		// Redraws the grid so that both the old cell's border and the new cell's border are
		// updated.
		activity.gridAdapter.notifyDataSetChanged();
	}

}

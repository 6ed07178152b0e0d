/*
 * Opens the selected grid item as the new current directory and keeps the old one in previousDir.
 * When selectedIndex is -1, the click does nothing.
 */
package com.lantenia.laplinksync;

import android.view.View;

class SelectClickListener implements View.OnClickListener {
	private final FilesystemChooserActivity activity;

	SelectClickListener(FilesystemChooserActivity owner) {
		activity = owner;
	}

	@Override
	public void onClick(View v) {
		if (activity.selectedIndex.intValue() != -1) {
			activity.previousDir = activity.currentDir;
			activity.currentDir = (DeviceEntry) activity.gridAdapter.items
					.get(activity.selectedIndex);
			activity.navigateTo(activity.currentDir);
		}
	}

}

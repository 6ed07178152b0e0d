/*
 * Rebuilds the chooser grid from the directory map. It shows the current directory's path, sorts a
 * copy of the map's entries by their natural order and installs a new FileItemAdapter on the grid
 * view. currentDir must be non-null when this runs.
 */
package com.lantenia.laplinksync;

import java.util.ArrayList;
import java.util.Collections;

class ChooserListUpdateRunnable implements Runnable {
	final RemoteFilesystemChooserActivity activity;

	ChooserListUpdateRunnable(RemoteFilesystemChooserActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
      activity.setLocationText(activity.currentDir.getDescription());

      ArrayList<DeviceEntry> gridData = new ArrayList<DeviceEntry>(activity.dirMap.values());
      Collections.sort(gridData);
      
      activity.gridAdapter = new FileItemAdapter(activity, activity.getApplicationContext(), R.layout.fsitem_grid, gridData, false);
      activity.gridView.setAdapter(activity.gridAdapter);
      activity.gridAdapter.notifyDataSetChanged();
	}
}

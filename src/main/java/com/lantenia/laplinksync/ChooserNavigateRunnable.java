/*
 * Reopens the chooser's current directory. When no directory is set, it shows the default label at
 * index locationMode of DeviceUtils.defaultLocationStrings instead.
 */
package com.lantenia.laplinksync;

class ChooserNavigateRunnable implements Runnable {
	final RemoteFilesystemChooserActivity activity;

	ChooserNavigateRunnable(RemoteFilesystemChooserActivity activity) {
		this.activity = activity;
	}
	public void run() {
      if (activity.currentDir != null)
         activity.navigateTo(activity.currentDir);
      else
    	  activity.setLocationText(activity.getString(DeviceUtils.defaultLocationStrings[activity.locationMode]));
	}
}

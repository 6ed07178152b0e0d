/*
 * Posted as a task, it shows the file system chooser a toast saying a directory could not be
 * created.
 */
package com.lantenia.laplinksync;

class CreateDirectoryErrorRunnable2 implements Runnable {
	final FilesystemChooserActivity activity;

	CreateDirectoryErrorRunnable2(FilesystemChooserActivity activity) {
		this.activity = activity;
	}
	public void run() {
    	activity.showToast(R.string.error_cannot_create_directory_toast);
	}
}

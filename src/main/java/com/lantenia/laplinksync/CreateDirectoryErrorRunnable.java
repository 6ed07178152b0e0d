/*
 * Shows the activity's cannot-create-directory toast each time it runs; it holds no state beyond
 * the activity.
 */
package com.lantenia.laplinksync;

class CreateDirectoryErrorRunnable implements Runnable {

	final FoldersActivity activity;

	CreateDirectoryErrorRunnable(FoldersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showToast(R.string.error_cannot_create_directory_toast);
	}
}

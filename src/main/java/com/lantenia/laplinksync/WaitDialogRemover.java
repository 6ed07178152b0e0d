/*
 * Wraps removeWaitDialog in a Runnable so that it can be posted to a handler and run on that
 * handler's thread.
 */
package com.lantenia.laplinksync;

class WaitDialogRemover implements Runnable {
	private final FilesystemChooserActivity activity;
	
	WaitDialogRemover(FilesystemChooserActivity owner) {
		activity = owner;
	}
	
	@Override
	public void run() {
		activity.removeWaitDialog();
	}

}

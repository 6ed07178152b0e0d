package com.lantenia.laplinksync;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

class ResultWaiter implements Runnable {
	private final FilesystemChooserActivity activity;
	
	ResultWaiter(FilesystemChooserActivity owner) {
		activity = owner;
	}
	
	/**
	 * Polls every 200 ms until the shared workerExited flag is set, then returns RESULT_OK with an empty
	 * intent. The sleep blocks the calling thread.
	 */
	@Override
	public void run() {
		while (!FilesystemChooserActivity.workerExited.get())
			SystemClock.sleep(200);
		Intent result = new Intent();
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}

}

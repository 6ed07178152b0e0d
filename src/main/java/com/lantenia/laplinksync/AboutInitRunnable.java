/*
 * Stores the value from fetchResult() in mResult, then posts mResultRunnable through mHandler, so
 * the posted runnable runs only after mResult is set.
 */
package com.lantenia.laplinksync;


class AboutInitRunnable implements Runnable {
	final AboutActivity activity;

	AboutInitRunnable(final AboutActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.mResult = activity.fetchResult();
		activity.mHandler.post(activity.mResultRunnable);
	}

}

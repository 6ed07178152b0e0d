/*
 * On click, sets mbRunNow before posting mInitTrialRunnable to mHandler, so the flag is already
 * true when the posted runnable runs.
 */
package com.lantenia.laplinksync;

import android.view.View;

class RunNowClickListener2 implements View.OnClickListener {
	final WrapperActivity activity;

	RunNowClickListener2(final WrapperActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.mbRunNow = true;
		activity.mHandler.post(activity.mInitTrialRunnable);
	}

}

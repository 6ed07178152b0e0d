/*
 * On click, shows the about wait dialog from the about_wait strings, then starts
 * mBackgroundRunnable on a new thread so that work does not run on the UI thread.
 */
package com.lantenia.laplinksync;

import android.view.View;

class AboutWaitClickListener implements View.OnClickListener {
	final AboutActivity activity;

	AboutWaitClickListener(final AboutActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.showWaitDialog(activity.getString(R.string.about_wait_title),
				activity.getString(R.string.about_wait_details), false);
		new Thread(activity.mBackgroundRunnable).start();
	}

}

/*
 * On click, removes any pending mMoveScreensRunnable posted to mHandler so that screen change does
 * not fire. It then sets mbRegBtnPressed to true and opens the registration prompt.
 */
package com.lantenia.laplinksync;

import android.view.View;

class RegButtonClickListener implements View.OnClickListener {
	final WrapperActivity activity;

	RegButtonClickListener(final WrapperActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.mHandler.removeCallbacks(activity.mMoveScreensRunnable);
		activity.mbRegBtnPressed.set(true);
		activity.popLanteniaRegistration();
	}

}

/*
 * Picks the screen that follows startup and replaces the current activity with it.
 * SettingsActivity opens when AuthClient.hasCredentials is false; otherwise the devices screen
 * opens, in its small layout when mbSmallScreenDevice is set. Each branch fades the new screen in
 * and finishes this activity.
 */
package com.lantenia.laplinksync;

import android.content.Intent;

class OpenHomeRunnable implements Runnable {
	final WrapperActivity activity;

	OpenHomeRunnable(final WrapperActivity activity) {
		this.activity = activity;
	}

	public void run() {
		Intent intent;
		if (!AuthClient.hasCredentials) {
			intent = new Intent(activity.mContext, SettingsActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.fade_in, 0);
			activity.finish();
		} else {
			if (BaseActivity.mbSmallScreenDevice) {
				intent = new Intent(activity.mContext, DevicesActivitySmall.class);
			}
			else {
				intent = new Intent(activity.mContext, DevicesActivity.class);
			}

			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.fade_in, 0);
			activity.finish();
		}
	}

}

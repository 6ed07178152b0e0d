/*
 * Cancelling the busy wait dialog does not end the remote session by itself; instead it opens a
 * yes/no dialog built from the are-you-sure title and question.
 */
package com.lantenia.laplinksync;

import android.content.DialogInterface;

class DevicesSmallBusyCancelListener implements DialogInterface.OnCancelListener {
	DevicesSmallBusyCancelListener(DevicesSmallBusyRunnable busyRunnable) {
		this.busyRunnable = busyRunnable;
    }
 
    @Override
    public void onCancel(DialogInterface dialog) {
		this.busyRunnable.activity.showYesNoDialog(
                this.busyRunnable.activity.getString(R.string.areusure_title),
                this.busyRunnable.activity.getString(R.string.areusure_cancel_remotesync_question));
    }
    
	final DevicesSmallBusyRunnable busyRunnable;
}

/*
 * Shows a wait dialog for a remote connection that is busy, naming the remote when its display
 * name is known. Cancelling that dialog leads to DevicesSmallBusyCancelListener, which asks for
 * confirmation.
 */
package com.lantenia.laplinksync;

class DevicesSmallBusyRunnable implements Runnable {
	DevicesSmallBusyRunnable(DevicesActivitySmall activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Marks the remote as busy so the finish runnable starts the summary service.
		this.activity.remoteBusy = true;
		// A null or empty display name selects the message without an argument.
		if ((this.activity.remoteDisplayName == null) || (this.activity.remoteDisplayName.length() == 0)) {
			this.activity.waitDialog = this.activity.showWaitDialog(
					this.activity.getString(R.string.devices_busy_remote_connection_title),
					this.activity.getString(R.string.devices_busy_remote_connection_no_arg),
					true);
		} else {
			this.activity.waitDialog = this.activity.showWaitDialog(
					this.activity.getString(R.string.devices_busy_remote_connection_title),
					this.activity.getString(R.string.devices_busy_remote_connection, this.activity.remoteDisplayName),
					true);
		}
		
		// The listener is attached after showing, to the dialog just stored in waitDialog.
		this.activity.waitDialog.setOnCancelListener(new DevicesSmallBusyCancelListener(this));
	}

	final DevicesActivitySmall activity;
}

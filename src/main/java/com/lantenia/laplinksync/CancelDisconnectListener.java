package com.lantenia.laplinksync;

import android.content.DialogInterface;

/**
 * Asks the user for confirmation when they attempt to cancel the wait dialog,
 * since accepting the cancel will disconnect the link.
 */
class CancelDisconnectListener implements DialogInterface.OnCancelListener {
	final DisconnectClickListener owner;

	CancelDisconnectListener(DisconnectClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The trailing 3 is the yes/no action code; in DialogActionListener, 3 disconnects the
		// sync engine.
		owner.activity.showYesNoDialog(
				owner.activity.getString(R.string.areusure_title),
				owner.activity.getString(R.string.areusure_cancel_willdisconnect_question,
						owner.activity.deviceName), 3);
	}
}

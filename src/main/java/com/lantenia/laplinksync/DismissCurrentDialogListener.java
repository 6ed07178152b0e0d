/*
 * Closes the activity's current dialog if one is open and nulls the field; a second click finds
 * null and does nothing.
 */
package com.lantenia.laplinksync;

import android.view.View;

class DismissCurrentDialogListener implements View.OnClickListener {

	final AboutUpdatesRunnable owner;

	DismissCurrentDialogListener(AboutUpdatesRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.activity.dialog != null) {
			owner.activity.dialog.dismiss();
			owner.activity.dialog = null;
		}
	}
}

/*
 * OK-button handler installed by showOkDialog; a click calls the activity's removeOkDialog.
 */
package com.lantenia.laplinksync;

import android.view.View;

class OkDialogCloseListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		activity.removeOkDialog();
	}
	final BaseActivity activity;
	OkDialogCloseListener(BaseActivity activity) {
		this.activity = activity;
	}
}

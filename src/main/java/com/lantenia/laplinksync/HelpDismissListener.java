/*
 * Click handler that dismisses the owning activity's help dialog; showHelpDialog installs it on
 * its OK button.
 */
package com.lantenia.laplinksync;

import android.view.View;

class HelpDismissListener implements View.OnClickListener {
	final BaseActivity activity;
	
	HelpDismissListener(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.mHelpDialog.dismiss();
	}
}

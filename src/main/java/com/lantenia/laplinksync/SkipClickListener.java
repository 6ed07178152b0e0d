/*
 * Skip handler: closes any confirm dialog and toasts the number of conflict rows (table children
 * past the first four). It then sends collectResults(true) back to the caller as the CONFLICTRES
 * string array with RESULT_OK, and finishes.
 */
package com.lantenia.laplinksync;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class SkipClickListener implements View.OnClickListener {
	final ConflictsActivity m_cActivity;
	SkipClickListener(ConflictsActivity activity) {
        m_cActivity = activity;
    }

	public void onClick(View view) {
		if(m_cActivity.confirmDialog != null){
			m_cActivity.confirmDialog.dismiss();
			m_cActivity.confirmDialog = null;
		}
	 	m_cActivity.showToast(m_cActivity.getString(R.string.conficts_skipping_items_toast, (m_cActivity.conflictTable.getChildCount()-4)));
		String rCommands[] = m_cActivity.collectResults(true);
		Intent idata = new Intent();
		idata.putExtra("CONFLICTRES",rCommands);
		m_cActivity.setResult(Activity.RESULT_OK,idata);
        m_cActivity.finish();
	}
}

/*
 * Closes the activity's wait dialog and, if present, its confirm dialog, nulling that reference so
 * later checks see none.
 */
package com.lantenia.laplinksync;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final ConflictsActivity m_cActivity;
	DismissClickListener(ConflictsActivity activity) {
        m_cActivity = activity;
    }

	public void onClick(View view) {
		m_cActivity.removeWaitDialog();
		if(m_cActivity.confirmDialog != null){
			m_cActivity.confirmDialog.dismiss();
			m_cActivity.confirmDialog = null;
		}
	}
}

/*
 * Click handler for one row's arrow button: it clears the activity's isDefault flag, then lets the
 * activity cycle that button's state.
 */
package com.lantenia.laplinksync;

import android.view.View;
import android.widget.ImageButton;

class ArrowResetListener implements View.OnClickListener {
	final ConflictsActivity m_cActivity;
	ArrowResetListener(ConflictsActivity activity) {
        m_cActivity = activity;
    }
	public void onClick(View view) {

		m_cActivity.isDefault.set(false);
		m_cActivity.cycleButtonState((ImageButton)view);
		}

}

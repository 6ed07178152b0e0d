/*
 * Handles a click on a button whose chosen state is then pushed onto every conflict row of the
 * activity's table. isDefault is first copied from allSame, then chooseState picks the new state
 * from the clicked button's Integer tag. Each row's own state comes from nextState, so a row may
 * end up in a different state than the one chosen. If any row does, the instructions line switches
 * to the exceptions text in the error color.
 */
package com.lantenia.laplinksync;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TableRow;

class ApplyAllListener implements View.OnClickListener {
	final ConflictsActivity m_cActivity;
	ApplyAllListener(ConflictsActivity activity) {
        m_cActivity = activity;
    }

	public void onClick(View view) {
		ImageButton rowButton;
		String tagParts[];
		m_cActivity.isDefault.set(m_cActivity.allSame);
		int newState = m_cActivity.chooseState((Integer)( ((ImageButton)view).getTag()),false);
		m_cActivity.setButtonState(newState, (ImageButton)view);
		
		int rowCount = m_cActivity.conflictTable.getChildCount();
		boolean hadExceptions = false;
		// Apply the chosen state to every conflict row, noting rows that end up in another state
		for(int i = 4; i < rowCount ; i++) {
			TableRow aRow = (TableRow) m_cActivity.conflictTable.getChildAt(i);
			rowButton = (ImageButton) aRow.getChildAt(1);
			// Each row button's tag is a string whose first ;-separated field is that row's
			// current state number, and the table's children start at index 4.
			tagParts = ((String)rowButton.getTag()).split(";");
			int oldState = Integer.parseInt(tagParts[0]);
			int rowState = m_cActivity.nextState(oldState,newState,true);
			m_cActivity.setNamedButtonState(tagParts[0], rowState,rowButton);
			if(rowState!=newState) {
				hadExceptions = true;
			}
		}
		if(hadExceptions) {
		 	m_cActivity.generalInstructions.setText(R.string.conflicts_top_global_arrow_exceptions);
		 	m_cActivity.generalInstructions.setTextColor(m_cActivity.getResources().getColor(R.color.llserror));
		} else {
			m_cActivity.generalInstructions.setText(R.string.conflicts_top_instructions);
			m_cActivity.generalInstructions.setTextColor(m_cActivity.getResources().getColor(R.color.lighttext));
		}
	}

}

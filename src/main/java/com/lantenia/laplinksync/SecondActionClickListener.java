/*
 * Passes a click on its view to the chooser's goHome and keeps no state.
 */
package com.lantenia.laplinksync;

import android.view.View;

class SecondActionClickListener implements View.OnClickListener {
	final private FilesystemChooserActivity activity;

	SecondActionClickListener(FilesystemChooserActivity owner) {
		activity = owner;
	}

	@Override
	public void onClick(View v) {
		activity.goHome();
	}

}

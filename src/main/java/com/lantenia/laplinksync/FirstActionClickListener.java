/*
 * Passes a click on its view to the chooser's navigateUp and adds no logic of its own.
 */
package com.lantenia.laplinksync;

import android.view.View;

class FirstActionClickListener implements View.OnClickListener {
	final private FilesystemChooserActivity activity;

	FirstActionClickListener(FilesystemChooserActivity owner) {
		activity = owner;
	}

	@Override
	public void onClick(View v) {
		activity.navigateUp();
	}

}

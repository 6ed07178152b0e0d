/*
 * Saves a checkbox's new state as the authentication setting, then asks the settings screen to
 * update its password controls to match.
 */
package com.lantenia.laplinksync;

import android.widget.CompoundButton;

class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsActivity activity;

	SettingsCheckedListener(SettingsActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Save the setting
		activity.setAuthEnabled(isChecked);

		activity.updatePasswordState();
	}
}

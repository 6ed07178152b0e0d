/*
 * Stores the switch state as the setting for whether deletes are synced.
 */
package com.lantenia.laplinksync;

import android.widget.CompoundButton;

class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsActivity settingsActivity;

    SettingToggleListener(SettingsActivity settingsActivity){
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AuthClient.setDoDeletes(settingsActivity.getApplicationContext(), isChecked);
    }

}

/*
 * Stores the auto-ports setting from the switch. Only switching it off marks the listeners for
 * restart.
 */
package com.lantenia.laplinksync;

import android.widget.CompoundButton;

class InvertedRestartToggleListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsActivity settingsActivity;

    InvertedRestartToggleListener(SettingsActivity settingsActivity){
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AuthClient.setAutoPorts(settingsActivity.getApplicationContext(), isChecked);
        if(!isChecked){
            BaseActivity.mbRestartListeners = true;
        }
    }

}

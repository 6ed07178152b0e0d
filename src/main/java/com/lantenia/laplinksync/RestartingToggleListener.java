/*
 * Stores the secure-connection setting and marks the listeners for restart on every change, on or
 * off.
 */
package com.lantenia.laplinksync;

import android.widget.CompoundButton;

class RestartingToggleListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsActivity settingsActivity;

    RestartingToggleListener(SettingsActivity settingsActivity){
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AuthClient.setUseSecure(settingsActivity.getApplicationContext(), isChecked);
        BaseActivity.mbRestartListeners = true;
    }

}

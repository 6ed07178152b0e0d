/*
 * Opens the settings password dialog on click.
 */
package com.lantenia.laplinksync;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

    final SettingsActivity settingsActivity;

    ReloadClickListener(SettingsActivity settingsActivity){
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        settingsActivity.showPasswordDialog();
    }

}

/*
 * Opens AccountActivity from the settings screen each time the control is clicked.
 */
package com.lantenia.laplinksync;

import android.content.Intent;
import android.view.View;

class OpenAccountClickListener implements View.OnClickListener {

    final SettingsActivity settingsActivity;

    OpenAccountClickListener(SettingsActivity settingsActivity){
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(settingsActivity, AccountActivity.class);
        settingsActivity.startActivity(i);
    }

}

/*
 * Closes SettingsActivity's current dialog and clears the field so later checks see no dialog.
 * Does nothing when none is open.
 */
package com.lantenia.laplinksync;

import android.view.View;

class DismissDialogListener2 implements View.OnClickListener {

    final SettingsActivity settingsActivity;

    DismissDialogListener2(SettingsActivity settingsActivity){
        this.settingsActivity = settingsActivity;
    }


    @Override
    public void onClick(View v) {
        if (settingsActivity.dialog != null) {
            settingsActivity.dialog.dismiss();
            settingsActivity.dialog = null;
        }
    }

}

/*
 * Sends a silent error report through ACRA, with no exception attached, when clicked.
 */
package com.lantenia.laplinksync;

import android.view.View;

import org.acra.ACRA;

class SendErrorReportListener implements View.OnClickListener {

    final SettingsActivity settingsActivity;

    SendErrorReportListener(SettingsActivity settingsActivity){
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        ACRA.getErrorReporter().handleSilentException(null);
    }

}

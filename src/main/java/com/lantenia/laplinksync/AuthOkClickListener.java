/*
 * Handles the OK button of the authentication dialog: it disconnects the sync engine, queues the
 * activity's finish runnable and closes the current dialog if one is open.
 */
package com.lantenia.laplinksync;

import android.view.View;

class AuthOkClickListener implements View.OnClickListener {

    final DevicesActivity devicesActivity;
    
    AuthOkClickListener(DevicesActivity devicesActivity) {
        this.devicesActivity = devicesActivity;
    }

    @Override
    public void onClick(View v) {
        LanteniaSyncApplication.syncEngine.disconnect();
        // No 1001 follows disconnect, so the refresh that clears busy is posted here.
        devicesActivity.deviceHandler.post(devicesActivity.finishRunnable);
        
        // The field is cleared after dismissal, so later null checks on dialog by other listeners
        // see no open dialog.
        if(devicesActivity.dialog!=null) {                
            devicesActivity.dialog.dismiss();
            devicesActivity.dialog = null;
        }
    }
};

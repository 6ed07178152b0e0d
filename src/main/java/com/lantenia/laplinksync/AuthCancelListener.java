/*
 * Runs when the authentication dialog is cancelled. It drops the sync engine connection, shows a
 * toast, clears any selected device item, queues the activity's finish runnable on its handler and
 * restarts the refresh thread.
 */
package com.lantenia.laplinksync;

import android.content.DialogInterface;

class AuthCancelListener implements DialogInterface.OnCancelListener {

    final DevicesActivity devicesActivity;
    
    AuthCancelListener(DevicesActivity devicesActivity) {
        this.devicesActivity = devicesActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LanteniaSyncApplication.syncEngine.disconnect();                    
        
        devicesActivity.showToast(R.string.toastdevices_cancel_auth);
            
        // selectedView is null when no device item is selected, so the check skips unhighlighting.
        if(devicesActivity.selectedView!=null) {
            devicesActivity.unhighlightItem(devicesActivity.selectedView);
            devicesActivity.selectedView = null;
        }                
        
        devicesActivity.deviceHandler.post(devicesActivity.finishRunnable);
        
        devicesActivity.startRefreshThread();
    }
};

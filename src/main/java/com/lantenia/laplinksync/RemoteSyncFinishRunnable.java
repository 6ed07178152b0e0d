/*
 * Ends the devices activity's busy state, removes its wait dialog and clears the waitDialog field.
 * Only when the activity was busy does it first start the local file-system summary service with
 * the small-device flag.
 */
package com.lantenia.laplinksync;

import android.content.Intent;

class RemoteSyncFinishRunnable implements Runnable {

    final DevicesActivity devicesActivity;
    
    RemoteSyncFinishRunnable(DevicesActivity devicesActivity) {
        this.devicesActivity = devicesActivity;
    }

    @Override
    public void run() {
        if (devicesActivity.busy) {
            final Intent service = new Intent(devicesActivity, LocalFSSummaryService.class);
            service.putExtra("SMALLDEVICE", BaseActivity.mbPhoneDevice);
            devicesActivity.startService(service);
        }
        // Cleared after the check above, so a second run in a row does not start the service
        // again.
        devicesActivity.busy = false;
        devicesActivity.removeWaitDialog();
        devicesActivity.waitDialog = null;
    }
}

/*
 * Marks the devices activity busy and shows a wait dialog about a remote connection, naming the
 * remote device when a display name is known. The dialog is stored in waitDialog, and a cancel
 * listener is attached that asks for confirmation.
 */
package com.lantenia.laplinksync;

class BusyDialogRunnable implements Runnable {

    final DevicesActivity devicesActivity;
    
    BusyDialogRunnable(DevicesActivity devicesActivity) {
        this.devicesActivity = devicesActivity;
    }

    @Override
    public void run() {
        devicesActivity.busy = true;
        // Both a null and an empty display name fall back to the message that takes no argument.
        if(devicesActivity.displayName!=null && devicesActivity.displayName.length()!=0) {
            devicesActivity.waitDialog = devicesActivity.showWaitDialog(devicesActivity.getString(R.string.devices_busy_remote_connection_title),
                    devicesActivity.getString(R.string.devices_busy_remote_connection, devicesActivity.displayName), true);
        } else {
            devicesActivity.waitDialog = devicesActivity.showWaitDialog(devicesActivity.getString(R.string.devices_busy_remote_connection_title),
                    devicesActivity.getString(R.string.devices_busy_remote_connection_no_arg), true);
        }        
        // The listener is attached after the dialog is stored, so the cancel prompt works on the
        // dialog the activity now holds.
        devicesActivity.waitDialog.setOnCancelListener(new BusyDialogCancelListener(this));
    }
}

/*
 * Cancelling the busy wait dialog stops nothing by itself. It only opens the activity's yes/no
 * dialog, which asks whether to cancel the remote sync.
 */
package com.lantenia.laplinksync;

import android.content.DialogInterface;

class BusyDialogCancelListener implements DialogInterface.OnCancelListener {

    final BusyDialogRunnable busyDialogRunnable;
    
    BusyDialogCancelListener(BusyDialogRunnable busyDialogRunnable) {
        this.busyDialogRunnable = busyDialogRunnable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        busyDialogRunnable.devicesActivity.showYesNoDialog(busyDialogRunnable.devicesActivity.getString(R.string.areusure_title), busyDialogRunnable.devicesActivity.getString(R.string.areusure_cancel_remotesync_question));
    }
}

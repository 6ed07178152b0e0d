/*
 * Shows a toast for the activity's toastResId as read at run time, so callers set that field
 * before posting the runnable.
 */
package com.lantenia.laplinksync;

class ToastRunnable implements Runnable {

    final DevicesActivity devicesActivity;
    
    ToastRunnable(DevicesActivity devicesActivity) {
        this.devicesActivity = devicesActivity;
    }

    @Override
    public void run() {
        devicesActivity.showToast(devicesActivity.toastResId);
    }
}

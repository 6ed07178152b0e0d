/*
 * On click, closes the activity's wait dialog and its current dialog, and clears the dialog field
 * so later null checks see none open.
 */
package com.lantenia.laplinksync;

import android.view.View;

class DevicesDismissClickListener implements View.OnClickListener {

    final DevicesActivity devicesActivity;
    
    DevicesDismissClickListener(DevicesActivity devicesActivity) {
        this.devicesActivity = devicesActivity;
    }

    @Override
    public void onClick(View v) {
        devicesActivity.removeWaitDialog();
        if(devicesActivity.dialog!=null) {                
            devicesActivity.dialog.dismiss();
            devicesActivity.dialog = null;
        }
    }
};

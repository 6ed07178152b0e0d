/*
 * On click, closes and forgets the activity's current dialog, then shows the existing wait dialog
 * again if the activity still holds one. Nothing is shown when waitDialog is null.
 */
package com.lantenia.laplinksync;

import android.view.View;

class DialogShowClickListener implements View.OnClickListener {

    final DevicesActivity devicesActivity;
    
    DialogShowClickListener(DevicesActivity devicesActivity) {
        this.devicesActivity = devicesActivity;
    }

    @Override
    public void onClick(View v) {
        if(devicesActivity.dialog!=null) {                
            devicesActivity.dialog.dismiss();
            devicesActivity.dialog = null;
        }
        if(devicesActivity.waitDialog!=null) {
            devicesActivity.waitDialog.show();
        }
    }
};

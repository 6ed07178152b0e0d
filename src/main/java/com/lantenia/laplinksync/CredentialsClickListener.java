package com.lantenia.laplinksync;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

class CredentialsClickListener implements View.OnClickListener {

    final DevicesActivity devicesActivity;
    final EditText firstField;
    final EditText secondField;
    final CheckBox keepSignedInBox;
    
    CredentialsClickListener(DevicesActivity devicesActivity, EditText firstField, EditText secondField, CheckBox keepSignedInBox) {
        this.devicesActivity = devicesActivity;
        this.firstField = firstField;
        this.secondField = secondField;
        this.keepSignedInBox = keepSignedInBox;
    }

    /**
     * Both fields are copied to the activity, and empty fields pass as empty strings. Credentials
     * are saved under deviceUuid only when keep-signed-in is checked. The dialog closes before
     * authentication starts.
     */
    @Override
    public void onClick(View v) {
        String username = firstField.getText().toString();
        
        devicesActivity.username = username;

        String password = secondField.getText().toString();
        
        devicesActivity.password = password;
        
        if(keepSignedInBox.isChecked()) {
            AuthClient.saveCredentials(devicesActivity.getApplicationContext(), devicesActivity.deviceUuid, username, password);
        }
                            
        if(devicesActivity.dialog!=null) {                
            devicesActivity.dialog.dismiss();
            devicesActivity.dialog = null;
        }
            
        LanteniaSyncApplication.syncEngine.onAuthResponse(false, false, devicesActivity.username, password);        
    }
};

/*
 * Reads the user name and password typed into the credentials dialog and copies them into the
 * devices activity. It saves them for the device when the keep-signed-in box is checked, closes
 * the dialog and passes the credentials to the sync engine as the auth response.
 */
package com.lantenia.laplinksync;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

class CredentialsClickListener implements View.OnClickListener {

    final DevicesActivity devicesActivity;
    final EditText usernameField;
    final EditText passwordField;
    final CheckBox keepSignedInBox;
    
    CredentialsClickListener(DevicesActivity devicesActivity, EditText usernameField, EditText passwordField, CheckBox keepSignedInBox) {
        this.devicesActivity = devicesActivity;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.keepSignedInBox = keepSignedInBox;
    }

    @Override
    public void onClick(View v) {
        String username = usernameField.getText().toString();
        
        devicesActivity.username = username;

        String password = passwordField.getText().toString();
        
        devicesActivity.password = password;
        
        // Credentials are saved under the activity's deviceUuid. When the box is unchecked they
        // live only in the activity's username and password fields.
        if(keepSignedInBox.isChecked()) {
            AuthClient.saveCredentials(devicesActivity.getApplicationContext(), devicesActivity.deviceUuid, username, password);
        }
                            
        if(devicesActivity.dialog!=null) {                
            devicesActivity.dialog.dismiss();
            devicesActivity.dialog = null;
        }
            
        // The dialog is already dismissed and cleared when the engine receives the response. Both
        // boolean arguments are passed as false.
        LanteniaSyncApplication.syncEngine.onAuthResponse(false, false, devicesActivity.username, password);        
    }
};

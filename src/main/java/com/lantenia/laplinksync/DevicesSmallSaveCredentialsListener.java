/*
 * Submits the credentials typed in the auth dialog: copies name and password into the activity,
 * saves them when the box is checked, dismisses the dialog and passes them to the engine with both
 * flags false.
 */
package com.lantenia.laplinksync;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

class DevicesSmallSaveCredentialsListener implements View.OnClickListener {

	DevicesSmallSaveCredentialsListener(
		DevicesActivitySmall activity,
		EditText editName,
		EditText editPassword,
		CheckBox saveCredentials) {
		this.activity = activity;
		this.nameField = editName;
		this.passwordField = editPassword;
		this.rememberCheckBox = saveCredentials;
	}

	@Override
	public void onClick(View v) {
		this.activity.username = this.nameField.getText().toString();
		this.activity.password = this.passwordField.getText().toString();
		/* User requested that we save credentials, persist them. */
		if (this.rememberCheckBox.isChecked()) {
			// Saved credentials are keyed by deviceUuid, which the item click listener sets from
			// the chosen entry.
			AuthClient.saveCredentials(this.activity.getApplicationContext(), this.activity.deviceUuid, this.activity.username, this.activity.password);
		}
    	if (this.activity.currentDialog != null) {
			this.activity.currentDialog.dismiss();
			this.activity.currentDialog = null;
		}
    	// The dialog is closed before the engine is told, and the activity fields keep the values
    	// that the connect task later reads.
    	LanteniaSyncApplication.syncEngine.onAuthResponse(false, false, this.activity.username, this.activity.password);
	}

	final EditText nameField;
	final EditText passwordField;
	final CheckBox rememberCheckBox;
 	final DevicesActivitySmall activity;
}

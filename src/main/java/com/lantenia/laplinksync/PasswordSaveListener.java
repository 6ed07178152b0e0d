/*
 * Saves the password dialog's entry as the account token. The password needs at least 6 characters
 * and must equal the confirmation. The status line shows whether the password was set or left
 * unchanged, and the dialog is closed in every case.
 */
package com.lantenia.laplinksync;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class PasswordSaveListener implements View.OnClickListener {

    final SettingsActivity settingsActivity;
    final EditText passwordEdit;
    final EditText confirmEdit;

    PasswordSaveListener(SettingsActivity settingsActivity, EditText passwordEdit, EditText confirmEdit){
        this.settingsActivity = settingsActivity;
        this.passwordEdit = passwordEdit;
        this.confirmEdit = confirmEdit;
    }


    @Override
    public void onClick(View v) {

        TextView passwordText = (TextView) settingsActivity.findViewById(R.id.textView_passwordSetText);
        String password1 = passwordEdit.getText().toString();
        // The length check comes first, so a 5-character entry is rejected with a toast without
        // reading the confirmation field.
        if (password1.length() < 6) {
            settingsActivity.showToast(settingsActivity.getString(R.string.error_password_too_short_toast, 6));
            passwordText.setText(R.string.settings_password_unchanged);
        } else {
            String password2 = confirmEdit.getText().toString();
            // For example, "secret1" and "secret1" are stored, while "secret1" and "secret2" keep
            // the old token.
            if (password1.equals(password2)) {
                AuthClient.setAccountToken(settingsActivity.getApplicationContext(), password1);
                passwordText.setText(R.string.settings_password_set);
            } else {
                settingsActivity.showToast(R.string.error_passwords_no_match_toast);
                passwordText.setText(R.string.settings_password_unchanged);
            }
        }

        // Closing happens after every outcome, including a rejection, and the field is cleared so
        // other listeners see no open dialog.
        if (settingsActivity.dialog != null) {
            settingsActivity.dialog.dismiss();
            settingsActivity.dialog = null;
        }

    }

}

/*
 * Validates the two password fields after each edit. The submit button is enabled only when both
 * match and are at least 6 characters, and the status line shows the reason otherwise.
 */
package com.lantenia.laplinksync;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

class PasswordTextWatcher implements TextWatcher {

    final SettingsActivity settingsActivity;
    final EditText passwordEdit;
    final EditText confirmEdit;
    final Button submitButton;
    final TextView statusText;

    PasswordTextWatcher(SettingsActivity settingsActivity, EditText passwordEdit, EditText confirmEdit,
                        Button submitButton, TextView statusText){
        this.settingsActivity = settingsActivity;
        this.passwordEdit = passwordEdit;
        this.confirmEdit = confirmEdit;
        this.submitButton = submitButton;
        this.statusText = statusText;
    }


    /**
     * Only the final text matters, so the before and during callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String password1 = passwordEdit.getText().toString();
        String password2 = confirmEdit.getText().toString();
        // The match test runs first, so "abc" and "abd" report a mismatch rather than a short
        // password, while "abc" and "abc" report too short.
        if (password1.equals(password2)) {
            if (password1.length() < 6) {
                submitButton.setEnabled(false);
                statusText.setText(settingsActivity.getString(R.string.error_password_too_short, 6));
            } else {
                submitButton.setEnabled(true);
                // Clears the message once the entries are valid.
                statusText.setText(R.string.nada);
            }
        } else {
            submitButton.setEnabled(false);
            statusText.setText(R.string.error_passwords_no_match);
        }
    }

}

/*
 * Switches both password fields between shown and masked text together when the checkbox changes,
 * and keeps each cursor at the end of its text.
 */
package com.lantenia.laplinksync;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.EditText;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsActivity settingsActivity;
    final EditText passwordEdit;
    final EditText confirmEdit;

    PasswordVisibilityListener(SettingsActivity settingsActivity, EditText passwordEdit, EditText confirmEdit){
        this.settingsActivity = settingsActivity;
        this.passwordEdit = passwordEdit;
        this.confirmEdit = confirmEdit;
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

        if(isChecked){
            // The visible-password variation shows characters while keeping password-style input
            // behavior.
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Changing the input type can move the cursor, so it is put back after the last
            // character.
            passwordEdit.setSelection(passwordEdit.getText().length());
            confirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            confirmEdit.setSelection(confirmEdit.getText().length());
        }
        else{
            // The plain password variation masks the characters again.
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setSelection(passwordEdit.getText().length());
            confirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmEdit.setSelection(confirmEdit.getText().length());
        }

    }

}

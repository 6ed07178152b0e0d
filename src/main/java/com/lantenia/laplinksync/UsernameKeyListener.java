/*
 * Saves the username input as the account id when Enter is pressed down, if it has at least 4
 * characters.
 */
package com.lantenia.laplinksync;

import android.view.KeyEvent;
import android.view.View;

class UsernameKeyListener implements View.OnKeyListener {

    final SettingsActivity settingsActivity;

    UsernameKeyListener(SettingsActivity settingsActivity){
        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            String newUsername = settingsActivity.usernameInput.getText().toString();
            // For example, "abc" shows the too-short toast and returns false, so Enter is not
            // consumed, while "abcd" is stored and consumed.
            if (newUsername.length() < 4) {
                settingsActivity.showToast(settingsActivity.getString(R.string.error_username_too_short_toast, 4));
                return false;
            } else {
                AuthClient.setAccountId(settingsActivity.getApplicationContext(), newUsername);
                return true;
            }
        }
        return false;
    }

}

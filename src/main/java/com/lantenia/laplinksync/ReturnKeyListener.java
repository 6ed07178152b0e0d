/*
 * Saves the typed text as the device name when Enter is pressed down. It returns true only then,
 * so other keys and key-up events get their normal handling.
 */
package com.lantenia.laplinksync;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class ReturnKeyListener implements View.OnKeyListener {

    final SettingsActivity settingsActivity;
    final EditText inputField;

    ReturnKeyListener(SettingsActivity settingsActivity, EditText inputField){
        this.settingsActivity = settingsActivity;
        this.inputField = inputField;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            // Update the name
            String deviceName = inputField.getText().toString();
            // No length or emptiness check is done, so an empty name is stored as well.
            AuthClient.setDeviceName(settingsActivity.getApplicationContext(), deviceName);
            handled = true;
        }
        return handled;
    }

}

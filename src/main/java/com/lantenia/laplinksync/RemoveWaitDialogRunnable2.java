/*
 * Runs SettingsActivity.removeWaitDialog when executed.
 */
package com.lantenia.laplinksync;

class RemoveWaitDialogRunnable2 implements Runnable{

    final SettingsActivity settingsActivity;

    RemoveWaitDialogRunnable2(SettingsActivity settingsActivity){
        this.settingsActivity = settingsActivity;
    }


    @Override
    public void run() {
        settingsActivity.removeWaitDialog();
    }

}

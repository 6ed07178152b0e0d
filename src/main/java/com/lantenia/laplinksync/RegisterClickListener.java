/*
 * Handles the register button on the wrapper screen. It cancels the queued screen-advance runnable
 * and records the press, then hands control to the activity's registration method.
 */
package com.lantenia.laplinksync;

import android.view.View;

class RegisterClickListener implements View.OnClickListener
{
    final WrapperActivity activity;

    RegisterClickListener (WrapperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick (View v)
    {
        activity.mHandler.removeCallbacks (activity.mMoveScreensRunnable);
        activity.mbRegBtnPressed.set (true);
        activity.popLanteniaRegistration();
    }
}

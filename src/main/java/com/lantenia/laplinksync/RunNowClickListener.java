/*
 * Sets mbRunNow and posts mInitTrialRunnable to the activity's handler, so the trial setup runs as
 * its own handler message rather than inside the click.
 */
package com.lantenia.laplinksync;

import android.view.View;

class RunNowClickListener implements View.OnClickListener
{
    final WrapperActivity activity;

    RunNowClickListener (WrapperActivity activity)
    {
        this.activity = activity;
    }

    public void onClick (View v)
    {
        activity.mbRunNow = true;
        activity.mHandler.post (activity.mInitTrialRunnable);
    }
}

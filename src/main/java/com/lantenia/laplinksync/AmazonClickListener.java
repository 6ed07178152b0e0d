/*
 * Handles a store button on the wrapper screen. It cancels the queued screen-advance runnable and
 * records the press, then opens a store URL read from string resources with ACTION_VIEW.
 */
package com.lantenia.laplinksync;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class AmazonClickListener implements View.OnClickListener
{
    final WrapperActivity activity;

    AmazonClickListener (WrapperActivity activity)
    {
        this.activity = activity;
    }

    public void onClick (View v)
    {
        // removeCallbacks drops any pending post of mMoveScreensRunnable, so the timed screen move
        // does not run after the click.
        activity.mHandler.removeCallbacks (activity.mMoveScreensRunnable);
        activity.mbRegBtnPressed.set(true);
        String amazon_url =activity.getResources().getString (R.string.register_amazon_url);
        Intent intent = new Intent (Intent.ACTION_VIEW);
        intent.setData (Uri.parse (amazon_url));
        activity.startActivity (intent);
    }
}

/*
 * Handles a play store button on the wrapper screen. It cancels the queued screen move and flags
 * the press, then picks a URL by mbUseWebPlaystore and mPackageType and opens it with ACTION_VIEW.
 */
package com.lantenia.laplinksync;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class LitePlayStoreClickListener implements View.OnClickListener
{
    final WrapperActivity activity;

    LitePlayStoreClickListener (WrapperActivity activity) 
    {
        this.activity = activity;
    }
    
    public void onClick (View v)
    {
        // Every switch path overwrites this empty value, since each switch has a default case.
        String playstore_url = "";

        activity.mHandler.removeCallbacks (activity.mMoveScreensRunnable);
        activity.mbRegBtnPressed.set(true);

        // All paths, in both flag branches and for every package type, read
        // register_playstore_url_market_ll, so the opened URL does not vary with either value.
        if ( activity.mbUseWebPlaystore )
        {
            switch (BaseActivity.mPackageType) 
            {
            case 1:
                playstore_url = activity.getResources().getString (R.string.register_playstore_url_market_ll);
                break;
            case 0:
            case 3:
            default:
                playstore_url = activity.getResources().getString (R.string.register_playstore_url_market_ll);
                break;
            }
        }
        else
        {
            switch (BaseActivity.mPackageType) 
            {
            case 1:
                playstore_url = activity.getResources().getString (R.string.register_playstore_url_market_ll);
                break;
            case 0:
            case 3:
            default:
                playstore_url = activity.getResources().getString (R.string.register_playstore_url_market_ll);
                break;
            }
        }

        Intent intent = new Intent (Intent.ACTION_VIEW);
        intent.setData (Uri.parse (playstore_url));
        activity.startActivity (intent);
    }
}

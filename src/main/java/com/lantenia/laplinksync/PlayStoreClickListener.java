/*
 * Handles the main play store button on the wrapper screen. It cancels the queued screen move and
 * flags the press, then picks one of four URL resources by mbUseWebPlaystore and mPackageType and
 * opens it with ACTION_VIEW.
 */
package com.lantenia.laplinksync;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class PlayStoreClickListener implements View.OnClickListener
{
    final WrapperActivity activity;

    PlayStoreClickListener (WrapperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick (View v)
    {
        String playstore_url ="";
        
        activity.mHandler.removeCallbacks (activity.mMoveScreensRunnable);
        activity.mbRegBtnPressed.set(true);

        // When mbUseWebPlaystore is true, type 1 gets market_ll and every other type gets
        // market_aos.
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
                playstore_url = activity.getResources().getString (R.string.register_playstore_url_market_aos);
                break;
            }
        }
        else
        {
            // When it is false, type 1 gets web_ll. Every other type, including 0, 3 and any
            // unlisted value, gets the buy button resource.
            switch (BaseActivity.mPackageType)
            {
            case 1:
                playstore_url = activity.getResources().getString (R.string.register_playstore_url_web_ll);
                break;
            case 0:
            case 3:
            default:
                playstore_url = activity.getResources().getString (R.string.register_buybtn_url_aos);
                break;
            }
        }
        Intent intent = new Intent (Intent.ACTION_VIEW);
        intent.setData (Uri.parse (playstore_url));
        activity.startActivity (intent);
    }
}

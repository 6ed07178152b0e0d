/*
 * Opens the buy URL from the string resources with an ACTION_VIEW intent, using the about screen
 * as the context for startActivity, so whatever app handles that URL takes over.
 */
package com.lantenia.laplinksync;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class AboutBuyClickListener implements View.OnClickListener
{
    final AboutActivity activity;

    AboutBuyClickListener (AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick (View v)
    {
        String buy_url =activity.getResources().getString (R.string.register_buybtn_url_aos);
        Intent intent = new Intent (Intent.ACTION_VIEW);
        intent.setData (Uri.parse (buy_url));
        activity.startActivity (intent);
    }
}

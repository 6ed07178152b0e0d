/*
 * On click, picks one of four store links from string resources and opens it with an ACTION_VIEW
 * intent.
 */
package com.lantenia.laplinksync;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class PlayStoreClickListener2 implements View.OnClickListener {
	final WrapperActivity activity;

	PlayStoreClickListener2(final WrapperActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		String str;
		// Two tests pick the string: mbUseWebPlaystore true picks the _market_ pair and false the
		// _web_ pair, then mPkgSource 0 picks the _ll variant and any other value the _aos one.
		// Example: flag false, mPkgSource 2 gives register_playstore_url_web_aos.
		if (activity.mbUseWebPlaystore)
			str = (BaseActivity.mPkgSource) == 0 ? activity.getResources().getString(
					R.string.register_playstore_url_market_ll) : activity.getResources().getString(
					R.string.register_playstore_url_market_aos);
		else
			str = (BaseActivity.mPkgSource) == 0 ? activity.getResources().getString(
					R.string.register_playstore_url_web_ll) : activity.getResources().getString(
					R.string.register_playstore_url_web_aos);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(str));
		activity.startActivity(intent);
	}

}

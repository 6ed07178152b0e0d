/*
 * On click, reads the register_amazon_url string resource and opens it with an ACTION_VIEW intent,
 * so the system picks which installed app handles the link.
 */
package com.lantenia.laplinksync;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class AmazonClickListener2 implements View.OnClickListener {
	final AboutActivity activity;

	AmazonClickListener2(final AboutActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		String str = activity.getResources().getString(R.string.register_amazon_url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(str));
		activity.startActivity(intent);
	}

}

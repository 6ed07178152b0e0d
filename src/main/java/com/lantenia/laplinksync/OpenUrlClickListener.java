/*
 * Closes the owner's dialog, then opens the activity's url with an ACTION_VIEW intent so the
 * system picks an app to show it. The activity is reached through AboutUpdatesRunnable.
 */
package com.lantenia.laplinksync;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenUrlClickListener implements View.OnClickListener {
	private final AboutUpdatesRunnable owner;
	
	OpenUrlClickListener(AboutUpdatesRunnable o) {
		owner=o;
	}

	@Override
	public void onClick(View v) {
		// Dismiss the current dialog
		if (owner.activity.dialog!=null) {
			owner.activity.dialog.dismiss();
			owner.activity.dialog=null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(owner.activity.url));
		owner.activity.startActivity(intent);			
	}

}

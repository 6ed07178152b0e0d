/*
 * Handles touches on the shadow view: the shadow is hidden while the menu shows and shown
 * otherwise, a press toggles the menu, and the shadow's left edge follows the menu's right edge.
 * It returns true, so the shadow consumes every touch.
 */
package com.lantenia.laplinksync;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

class SideNavTouchListener implements View.OnTouchListener {
	final SideNavActivity activity;

	SideNavTouchListener(final SideNavActivity activity) {
		this.activity = activity;
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onTouch(View view, MotionEvent event) {
		if (activity.sideNavigation.isShown()) {
			activity.shadowView
					.setVisibility(View.INVISIBLE);
		} else {
			activity.shadowView
					.setVisibility(View.VISIBLE);
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.sideNavigation.toggleMenu();
		}

		int side = activity.sideNavigation.getRight();

		// View.setLeft exists only from Honeycomb, so older devices skip moving the shadow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			activity.shadowView.setLeft(side);

		return true;
	}
}

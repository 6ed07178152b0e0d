package com.lantenia.laplinksync;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

class SideNavTouchListener implements View.OnTouchListener {
	final SideNavActivity activity;

	SideNavTouchListener(final SideNavActivity param) {
		activity = param;
	}


	@TargetApi(11)
	public boolean onTouch(View view, MotionEvent event) {
		// The shadow is hidden while the side navigation is shown and visible otherwise.
		if (((SideNavActivity) activity).sideNavigation.isShown()) {
			((SideNavActivity) activity).shadowView
					.setVisibility(View.INVISIBLE);
		} else {
			((SideNavActivity) activity).shadowView
					.setVisibility(View.VISIBLE);
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			((SideNavActivity) activity).sideNavigation.toggleMenu();
		}

		int side = ((SideNavActivity) activity).sideNavigation.getRight();

		// View.setLeft exists only from API 11, so it is guarded at runtime.
		if (Build.VERSION.SDK_INT >= 11)
			((SideNavActivity) activity).shadowView.setLeft(side);

		// Consumes every touch, so views under the shadow get none.
		return true;
	}
}

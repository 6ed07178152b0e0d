package com.lantenia.laplinksync;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DevicesTapListener extends GestureDetector.SimpleOnGestureListener {
	DevicesTapListener(DevicesActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returning true claims the gesture, so later events of the same touch, and thus confirmed
	 * single taps, reach this listener.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// touchedView is the item last touched. Tapping it toggles its selection, and at most one
		// item stays highlighted. Returns false when nothing was touched.
		boolean result = false;
		if (this.activity.touchedView != null) {
			result = true;
			if (this.activity.selectedView != null) {
				if (this.activity.selectedView != this.activity.touchedView) {
					/* User selected a different device, unhighlight previously selected and highlight the new one */
					this.activity.unhighlightItem(this.activity.selectedView);
					this.activity.highlightItem(this.activity.touchedView);
					this.activity.selectedView = this.activity.touchedView;
				} else {
					/* User deselected the selected item, unhighlight it */
					this.activity.unhighlightItem(this.activity.selectedView);
					this.activity.selectedView = null;					
				}
			} else {
				/* No previously selected item, highlight this one */
				this.activity.highlightItem(this.activity.touchedView);
				this.activity.selectedView = this.activity.touchedView;
			}
		}
		return result;
	}

	final DevicesActivity activity;
}

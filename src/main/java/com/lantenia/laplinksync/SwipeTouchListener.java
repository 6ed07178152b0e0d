package com.lantenia.laplinksync;

import android.view.MotionEvent;
import android.view.View;


public class SwipeTouchListener  implements View.OnTouchListener {
	
    private SideNavActivity activity;
    private float startX;
    private float startY;
    private float endX;
	private float endY;

    public SwipeTouchListener(SideNavActivity activity) {
        this.activity = activity;
    }

    public void onSwipeRight() {
        activity.openMenu();
    }

    public void onSwipeLeft() {
        activity.closeMenu();
    }    
    
    public void onSwipeUp() {
    	activity.onSwipeUp();
    }

    public void onSwipeDown() {
    	activity.onSwipeDown();
    }

	/**
	 * Only DOWN and UP are handled. DOWN returns true so the UP event still arrives.
	 */
	public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();				
				break;
		case MotionEvent.ACTION_UP:
			endX = event.getX();
			endY = event.getY();
			
			// dx is end minus start, so a finger moving right gives a positive dx and calls
			// onSwipeRight; a finger moving up gives a negative dy and calls onSwipeUp.
			float dx = endX - startX;
			float dy = endY - startY;
			
			// The horizontal test comes first and wins on diagonals. Example: start (200,100), end
			// (120,160) gives dx -80, dy 60, so onSwipeLeft. A move of exactly 50 px does not
			// count.
			if (Math.abs(dx) > 50) {
				if (dx < 0) {
					onSwipeLeft();
				} else if (dx > 0) {
					onSwipeRight();
				}
			} else if (Math.abs(dy) > 50) {
				if (dy < 0) {
					onSwipeUp();
				} else if (dy > 0) {
					onSwipeDown();
				}				
			} else
				return false;
			break;
			
		default:
			return false;
		}
	    return true;
	}
}

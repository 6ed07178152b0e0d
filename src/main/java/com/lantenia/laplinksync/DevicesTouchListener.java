/*
 * Stores the touched view on the devices activity, then forwards the event to its gesture
 * detector, whose result decides whether the touch is consumed. The view is stored first so
 * gesture callbacks run inside onTouchEvent can read it.
 */
package com.lantenia.laplinksync;

import android.view.MotionEvent;
import android.view.View;

class DevicesTouchListener implements View.OnTouchListener {

    final DevicesActivity devicesActivity;
    
    DevicesTouchListener(DevicesActivity devicesActivity) {
        this.devicesActivity = devicesActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        devicesActivity.touchedView = v;
        return devicesActivity.gestureDetector.onTouchEvent(event);
    }
};

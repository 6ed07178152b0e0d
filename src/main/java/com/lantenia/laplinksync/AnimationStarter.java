/*
 * Runnable that starts the wrapper screen's animation on the first background image, passing true.
 */
package com.lantenia.laplinksync;

class AnimationStarter implements Runnable
{
    final WrapperActivity activity;

    AnimationStarter(WrapperActivity activity) {
        this.activity = activity;
    }

    public void run () 
    {
        activity.startAnimating (activity.mImageBackground1, true);
    }
}

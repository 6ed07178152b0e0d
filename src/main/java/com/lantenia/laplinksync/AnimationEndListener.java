package com.lantenia.laplinksync;

import android.view.animation.Animation;
import android.widget.ImageView;

class AnimationEndListener implements Animation.AnimationListener {
	final WrapperActivity activity;
	final boolean runOnUi;
	final ImageView imageView;
	final Animation nextAnimation;

	AnimationEndListener(final WrapperActivity activity,
			final boolean runOnUi, final ImageView imageView,
			final Animation nextAnimation) {
		this.activity = activity;
		this.runOnUi = runOnUi;
		this.imageView = imageView;
		this.nextAnimation = nextAnimation;
	}

	public void onAnimationEnd(Animation animation) {
		// When runOnUi is false, nextAnimation is chained onto the same view. Otherwise the
		// screen change is posted to the UI thread.
		if (!runOnUi)
			imageView.startAnimation(nextAnimation);
		else
			activity.runOnUiThread(activity.mMoveScreensRunnable);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

};

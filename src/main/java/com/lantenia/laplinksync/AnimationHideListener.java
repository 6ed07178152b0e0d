package com.lantenia.laplinksync;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

class AnimationHideListener implements Animation.AnimationListener {
	final WrapperActivity activity;
	final ImageView imageView;

	AnimationHideListener(final WrapperActivity activity, final ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}

	public void onAnimationEnd(Animation animation) {
		// The shrink animation ends with the view faded out, so it is hidden.
		imageView.setVisibility(View.INVISIBLE);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

};

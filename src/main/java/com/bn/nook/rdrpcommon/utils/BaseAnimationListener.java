/*
 * Gives all three AnimationListener callbacks empty bodies, so an override need not call super,
 * and events left unhandled are ignored.
 */
package com.bn.nook.rdrpcommon.utils;

import android.view.animation.Animation;

/**
 * An AnimationListener that does nothing, so a caller overrides only the callback it needs.
 */
public class BaseAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

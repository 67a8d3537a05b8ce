/*
 * Runnable that starts an animation on a weakly held view, so a queued start does not keep the
 * view alive and does nothing once the view is collected, the animation is null or the view is
 * GONE.
 */
package com.JalroVik;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
	private final WeakReference viewRef;
	private final Animation animation;

	public AnimationStarter(final View view, final Animation animation) {
		this.viewRef = new WeakReference(view);
		this.animation = animation;
	}

	@Override
	public final void run() {
		final View view = (View) viewRef.get();
		final Animation animation = this.animation;
		if (view != null && animation != null
				&& view.getVisibility() != View.GONE)
			view.startAnimation(animation);
	}
}

/*
 * Defines what an ad network must supply: whether it is enabled, whether a view is ready, how it
 * shows a banner, and its ad type.
 */
package com.JalroVik;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network that AdFallbackManager can choose and pass the activity lifecycle to.
 */
public abstract class AdNetwork {
	FallbackListener fallbackListener;
	boolean isFallback;

	protected abstract boolean isEnabled();

	protected abstract boolean isViewReady(Activity activity, View wrappedInstanceView);

	public abstract boolean showAd(Activity activity, ViewGroup bannerView, AdLayoutParams layoutParams);

	protected abstract int getAdType();

	/**
	 * The three lifecycle hooks are empty by default, so a subclass overrides only the ones it
	 * needs.
	 */
	void onActivity(final Activity activity) {
	}

	void onActivityAlt(final Activity activity) {
	}

	void onActivityCleanup(final Activity activity) {
	}
}

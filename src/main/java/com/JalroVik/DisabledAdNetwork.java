/*
 * Ad network that does nothing: it reports itself disabled, never ready, shows no ad and gives ad
 * type 0, so it can fill a network slot without effect.
 */
package com.JalroVik;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledAdNetwork extends AdNetwork {
	@Override
    protected final boolean isEnabled() {
		return false;
	}
    
	@Override
    protected final boolean isViewReady(final Activity activity, final View wrappedInstanceView) {
		return false;
	}

	@Override
	public final boolean showAd(Activity activity, ViewGroup bannerView, AdLayoutParams layoutParams) {
		return false;
	}

	@Override
	protected final int getAdType() {
		return 0;
	}
}

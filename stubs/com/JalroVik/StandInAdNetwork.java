// Stand-in for the ad network SDKs (not part of the app): it never shows an ad.
package com.JalroVik;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad network SDKs, which are not part of this app: it never shows an ad.
 */
abstract class StandInAdNetwork extends AdNetwork {
	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	protected boolean isViewReady(final Activity activity, final View wrappedInstanceView) {
		return false;
	}

	@Override
	public boolean showAd(final Activity activity, final ViewGroup bannerView, final AdLayoutParams layoutParams) {
		return false;
	}

	@Override
	protected int getAdType() {
		return 0;
	}
}

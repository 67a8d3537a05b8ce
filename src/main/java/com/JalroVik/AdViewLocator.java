package com.JalroVik;

import android.view.View;

final class AdViewLocator {
	/**
	 * The view under root tagged with the ad type, or null.
	 */
	static View findContainer(final View root, final int adType) {
		return root.findViewWithTag(Integer.valueOf(adType));
	}
}

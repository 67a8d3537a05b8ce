/*
 * Runnable that delivers a cached drawable by looking it up in the loader's cache when it runs; it
 * skips delivery if the target is null or the cache returns null.
 */
package com.JalroVik;

import android.graphics.drawable.Drawable;

final class CachedDrawableDelivery implements Runnable {
	final IconLoaderRunnable loaderRunnable;
	final LoadRequest request;

	CachedDrawableDelivery(final IconLoaderRunnable loaderRunnable, 
			final LoadRequest request) {
		this.loaderRunnable = loaderRunnable;
		this.request = request;
	}

	@Override
	public final void run() {
		if (request.target != null) {
			final Drawable drawable = loaderRunnable.loader.cache
					.getDrawable(request.resourceId);
			if (drawable != null)
				request.target.onDrawableLoaded(drawable);
		}
	}
}

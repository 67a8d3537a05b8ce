/*
 * Runnable that hands an already loaded drawable to the request's target, letting the icon worker
 * post results to the loader's handler; a null target is skipped.
 */
package com.JalroVik;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
	final IconLoaderRunnable loaderRunnable;
	final LoadRequest request;
	final Drawable drawable;

	DrawableDelivery(final IconLoaderRunnable loaderRunnable, 
			final LoadRequest request, final Drawable drawable) {
		this.loaderRunnable = loaderRunnable;
		this.request = request;
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		if (request.target != null)
			request.target.onDrawableLoaded(drawable);
	}
}

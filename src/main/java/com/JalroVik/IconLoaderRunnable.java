/*
 * Worker that drains a ResourceIconLoader's request queue and loads each icon by index from the
 * loader's typed array. An icon the cache can return is posted straight from the cache; a newly
 * loaded one is stored in the cache and posted with the drawable, so targets run on the handler's
 * thread, not on this worker.
 */
package com.JalroVik;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderRunnable implements Runnable {
	final ResourceIconLoader loader;

	private IconLoaderRunnable(final ResourceIconLoader loader) {
		super();
		this.loader = loader;
	}

	IconLoaderRunnable(final ResourceIconLoader loader, final byte unused) {
		this(loader);
	}

	@Override
	public final void run() {
		// load adds to the queue while holding this same lock, so adding and draining never
		// interleave; two worker threads sharing this runnable also drain one at a time.
		synchronized (this) {				
			while (loader.requestQueue.size() > 0) {
				final LoadRequest request = (LoadRequest) loader.requestQueue
						.remove(0);
				
				if (request != null) {
					if (loader.cache.containsDrawable(request.resourceId)) {
						if (loader.cache.getDrawable(request.resourceId) != null) {
							loader.handler.post(new CachedDrawableDelivery(
									this, request));
							continue; // don't store in cache again
						}
					}
					Context context = null;
					if (loader.contextRef != null)
						context = (Context) loader.contextRef.get();
					Drawable drawable = null;
					TypedArray typedArray = null;
					if (loader.typedArrayRef != null)
						typedArray = (TypedArray) loader.typedArrayRef
								.get();
					// The typed array is held weakly and may be gone; it is obtained again from
					// the context's resources before loading.
					if ((typedArray == null) && (context != null)) {
						loader.reloadTypedArray(context.getResources());
						if (loader.typedArrayRef != null)
							typedArray = (TypedArray) loader.typedArrayRef
									.get();
					}
					if ((context != null) && (typedArray != null)) {
						if (request != null) {
							// The index must lie in 0 to 0x00ffffff and below the array length;
							// for example, index 5 in a three-item array is skipped. Skipped or
							// missing icons reach no target.
							if ((request.resourceId >= 0)
									&& (request.resourceId < 0x00ffffff)) {
								if (request.resourceId < typedArray
										.length())
									try {
										drawable = typedArray
												.getDrawable(request.resourceId);
										if (drawable != null) {
											loader.cache.putDrawable(
													request.resourceId,
													drawable);
											loader.handler
													.post(new DrawableDelivery(
															this, request,
															drawable));
										}
									} catch (Resources.NotFoundException nfe) {
									}
							}
						}
					}
				}
			}
		}
	}
}

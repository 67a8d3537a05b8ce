/*
 * Loads icons from the R.array.activity_000_icons typed array on worker threads, with a
 * DrawableCache in front. load queues a LoadRequest under the runnable's lock and starts a thread
 * running the shared IconLoaderRunnable, which drains the queue and posts results to the handler.
 * The context and typed array are held weakly, and the runnable obtains the array again when its
 * reference is gone.
 */
package com.JalroVik;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ResourceIconLoader {

	final DrawableCache cache;

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs this loader,
	 * which must have one; icon deliveries run there.
	 */
	final Handler handler = new Handler();
	final IconLoaderRunnable loaderRunnable = new IconLoaderRunnable(this, (byte) 0);
	final ArrayList requestQueue;
	WeakReference contextRef = null;
	WeakReference typedArrayRef = null;

	private int iconArrayId = 0;

	Thread loaderThread = new Thread(loaderRunnable);

	ResourceIconLoader(final DrawableCache cache, final Context context) {
		this.cache = cache;
        this.requestQueue = new ArrayList();
        this.iconArrayId = R.array.activity_000_icons;
        this.contextRef = new WeakReference(context);
        final Resources resources = context.getResources();
        if (resources != null)
        	this.typedArrayRef = new WeakReference(resources
        			.obtainTypedArray(R.array.activity_000_icons));
	}

	public final void recycleTypedArray() {
		if (this.typedArrayRef != null) {
			final TypedArray typedArray = (TypedArray) this.typedArrayRef
					.get();
			if (typedArray != null)
				typedArray.recycle();
		}
	}

	/**
	 * Queues the icon at the position of the typed array for the target and starts a worker that
	 * drains the queue.
	 */
	public final void load(final int position, final DrawableTarget target) {
		final LoadRequest request = new LoadRequest(this, (byte) 0);
		request.resourceId = position;
		request.target = target;
		synchronized (loaderRunnable) {
			requestQueue.add(request);
		}
		// A Thread can start only once, so a fresh one is made once the previous has left NEW; for
		// example, the second load after the first started gets a new thread.
		if (loaderThread.getState() != Thread.State.NEW)
			loaderThread = new Thread(loaderRunnable);
		loaderThread.start();
	}

	public final void reloadTypedArray(final Resources resources) {
		// The old array is recycled before a new one is obtained.
		recycleTypedArray();
		if (resources != null)
			typedArrayRef = new WeakReference(resources
					.obtainTypedArray(iconArrayId));
	}
}

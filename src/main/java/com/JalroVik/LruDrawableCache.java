/*
 * DrawableCache backed by Picasso's LruCache, storing bitmaps under the decimal string of the id,
 * so id 42 uses key "42". Reads wrap the bitmap in a new BitmapDrawable using the resources of a
 * weakly held context, so when the context is gone, reads return null even for cached bitmaps.
 */
package com.JalroVik;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
	private final LruCache lruCache;
	private WeakReference contextRef = null;
	
	public LruDrawableCache(final Context context) {
		super();
		this.lruCache = new LruCache(context);
		this.contextRef = new WeakReference(context);
	}

	@Override
	public final Drawable getDrawable(final int id) {
		final Bitmap bitmap = lruCache.get(Integer.toString(id));
		Resources resources = null;
		if (contextRef != null) {
			final Context context = (Context) contextRef.get();
			if (context != null)
				resources = context.getResources();
		}
		return ((bitmap == null) || (resources == null)) ? null :
			new BitmapDrawable(resources, bitmap);
	}

	@Override
	public final void putDrawable(final int id, final Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// create a Bitmap and draw the passed-in Drawable on the Canvas
			final int intrinsicWidth = drawable.getIntrinsicWidth();
			// Drawables with no intrinsic size report -1, and Bitmap.createBitmap rejects sizes
			// below 1; for example, intrinsic -1 by 20 becomes a 1 by 20 bitmap.
			final int width = intrinsicWidth > 0 ? intrinsicWidth : 1;
			final int intrinsicHeight = drawable.getIntrinsicHeight();
			final int height = intrinsicHeight > 0 ? intrinsicHeight : 1;		 
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		if (bitmap != null)
			lruCache.set(Integer.toString(id), bitmap);
	}

	@Override
	public final boolean containsDrawable(final int id) {
		// Checks only the bitmap, so this can return true while getDrawable returns null after the
		// context is gone; IconLoaderRunnable checks both for that reason.
		return (lruCache.get(Integer.toString(id)) != null);
	}
}

package com.JalroVik;

import android.graphics.drawable.Drawable;

/**
 * Ids used by the loader are positions in the icon typed array. Implementations choose storage and
 * eviction.
 */
public interface DrawableCache {
	/**
	 * @param id resource id for image resource
	 * @return true if cache already contains image resource id
	 * */
	abstract boolean containsDrawable(int id);

	/**
	 * Retrieve drawable from cache.
	 *
	 * @param id Image resource id
	 * @return Cached drawable instance
	 * */
	abstract Drawable getDrawable(int id);

	/**
	 * Put drawable in cache.
	 *
	 * @param id Image resource id
	 * @param drawable Drawable to cache
	 */
	abstract void putDrawable(int id, Drawable drawable);
}

/*
 * Drawable target that sets the icon on a softly held ImageView only if the view's tag is still
 * the Integer id given at creation. The tag is cleared on success, so a view retagged for another
 * id, or already filled, ignores late results.
 */
package com.JalroVik;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewDrawableTarget implements DrawableTarget {
	private final SoftReference viewRef;
	private final int tagId;
	
	public ImageViewDrawableTarget(final ImageView imageView, final int tagId) {
		this.viewRef = new SoftReference(imageView);
		this.tagId = tagId;
	}
	
	@Override
	public final void onDrawableLoaded(final Drawable drawable) {
		final ImageView imageView = (ImageView) viewRef.get();
		if (imageView != null) {
			final Object rawTagId = imageView.getTag();
			if ((rawTagId != null) && (rawTagId instanceof Integer)
					&& (((Integer) rawTagId).intValue() == tagId)) {
				imageView.setTag(null);
				imageView.setImageDrawable(drawable);
			}
		}
	}
}

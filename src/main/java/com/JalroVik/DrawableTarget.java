/*
 * Callback that receives the drawable once an icon load finishes.
 */
package com.JalroVik;

import android.graphics.drawable.Drawable;

public interface DrawableTarget {
	
	void onDrawableLoaded(Drawable drawable);
}

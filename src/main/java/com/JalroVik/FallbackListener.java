package com.JalroVik;

import android.app.Activity;
import android.view.View;

/**
 * Told by an ad network when it has nothing to show, so the next one in the fallback order is
 * tried.
 */
public interface FallbackListener {
	void resetFallbackIndex();

	void getNextFallbackNetwork(Activity activity, View wrappedInstanceView);
}

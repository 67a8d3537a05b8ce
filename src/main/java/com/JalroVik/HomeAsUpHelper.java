/*
 * Decides once whether an activity uses home-as-up: true when buildTag isn't "none" or a parent
 * activity name exists. Later calls return the cached answer whatever the arguments.
 */
package com.JalroVik;

import android.app.Activity;

public final class HomeAsUpHelper {

	private boolean homeAsUpEnabled;
	private boolean homeAsUpChecked;

	public final boolean shouldUseHomeAsUp(final Activity activity, String buildTag) {

		if (!homeAsUpChecked) {

			final String tag = "shouldUseHomeAsUp called from " + activity;
			if (!"none".equals(buildTag) || UiHelper.getParentActivityName(activity) != null) {

				homeAsUpEnabled = true;
			} else {

				homeAsUpEnabled = false;
			}

			homeAsUpChecked = true;
		}

		return homeAsUpEnabled;
	}
}

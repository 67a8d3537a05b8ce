package com.JalroVik;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar and options menu helpers shared by the album screens.
 */
public final class UiHelper {

	/**
	 * Every screen uses the app theme; there is no other to choose.
	 */
	static int getThemeId(final Context context) {
		return 0;
	}

	static void setupActionBar(final ActionBar actionBar, final boolean indeterminateProgress,
			final boolean showHomeAsUp) {
		actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	/**
	 * The app theme already styles the action bar, so theme 0 changes nothing.
	 */
	static void applyTheme(final Activity activity, final ActionBar actionBar, final int themeId) {
	}

	static void applyActionBarTheme(final ActionBar actionBar, final int themeId) {
	}

	static String getAppName(final Context context, final int themeId) {
		return context.getString(R.string.app_name);
	}

	/**
	 * Up goes back to the parent screen the manifest names, and About shows dialog 0, which each
	 * album builds with AboutDialogFactory. False for any other item.
	 */
	static boolean handleOptionsItem(final Activity activity, final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(activity);
			return true;
		case R.id.about:
			activity.showDialog(0);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Null when the manifest names no parent.
	 */
	static String getParentActivityName(final Activity activity) {
		return NavUtils.getParentActivityName(activity);
	}
}

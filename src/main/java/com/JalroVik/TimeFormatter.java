package com.JalroVik;

import java.util.Locale;

final class TimeFormatter {
	/**
	 * Milliseconds as "m:ss", or "h:mm:ss" from an hour on.
	 */
	static String format(final int millis) {
		final int seconds = millis / 1000;
		return seconds >= 3600
				? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
				: String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}

package com.JalroVik;

import android.content.Context;

final class PodcastPreferences {
	/**
	 * The player type the user prefers. The app offers no choice, so it is always STREAM.
	 */
	static PlayerType getPlayerType(final Context context) {
		return PlayerType.STREAM;
	}
}

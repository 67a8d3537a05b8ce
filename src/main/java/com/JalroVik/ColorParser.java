package com.JalroVik;

import android.graphics.Color;

final class ColorParser {
	/**
	 * "#rrggbb" or "#aarrggbb" and the colour names Color knows.
	 *
	 * @throws IllegalArgumentException for any other text
	 */
	static int parseColor(final String color) {
		return Color.parseColor(color);
	}
}

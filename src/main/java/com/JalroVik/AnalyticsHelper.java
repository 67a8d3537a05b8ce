package com.JalroVik;

/**
 * The app collects no analytics; the About dialog keeps its notice hidden.
 */
final class AnalyticsHelper {
	static void initialize() {
	}
}

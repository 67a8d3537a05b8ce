package com.JalroVik;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks for the cache. AudioCacheService hands it the application context when it starts.
 */
public final class ConnectivityUtil {
	private static Context context;

	static void setContext(final Context applicationContext) {
		context = applicationContext;
	}

	/**
	 * A network is connected.
	 */
	public static boolean isConnected() {
		if (context == null)
			return false;
		final NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return (network != null) && network.isConnected();
	}

	/**
	 * Queued downloads may start on their own: the network is connected and not metered.
	 */
	public static boolean canDownload() {
		return isConnected()
				&& !((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).isActiveNetworkMetered();
	}
}

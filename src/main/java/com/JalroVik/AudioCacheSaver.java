/*
 * Serializes the AudioCacheMap carried by the intent into a Parcel, writes the parcel's marshalled
 * bytes to a private app file under the given name, and then broadcasts SAVED or ERROR with that
 * filename. The broadcast is limited to this app's package.
 */
package com.JalroVik;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the cache it is sent to a private file, for AudioCacheLoader, and replies SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
	private static final String PREFIX = "com.JalroVik.AudioCacheSaver.broadcast.";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String filename = intent.getStringExtra("com.JalroVik.extra.FILENAME");
		final AudioCacheMap cache = intent.getParcelableExtra("com.JalroVik.extra.AUDIO_CACHE");
		final Parcel parcel = Parcel.obtain();
		String result = "SAVED";
		try {
			cache.writeToParcel(parcel, 0);
			final FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
			try {
				out.write(parcel.marshall());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Only an IOException turns the reply into ERROR, and the broadcast below is still
			// sent.
			result = "ERROR";
		} finally {
			// This runs in finally, so the parcel is recycled whether or not the write succeeded.
			parcel.recycle();
		}
		sendBroadcast(new Intent(PREFIX + result).putExtra("com.JalroVik.extra.FILENAME", filename)
				.addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName()));
	}
}

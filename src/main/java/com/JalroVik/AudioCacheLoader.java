/*
 * Runs on the IntentService worker thread. It takes a file name from the FILENAME extra, reads
 * that app-private file whole, and rebuilds an AudioCacheMap from the bytes through a Parcel. It
 * then broadcasts the result only to this app's own package. Every reply echoes the file name, so
 * receivers can match it to their request.
 */
package com.JalroVik;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache file that AudioCacheSaver wrote and sends the cache back with LOADED. A missing
 * file loads an empty cache; an unreadable one gives ERROR.
 */
public class AudioCacheLoader extends IntentService {
	private static final String PREFIX = "com.JalroVik.AudioCacheLoader.broadcast.";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String filename = intent.getStringExtra("com.JalroVik.extra.FILENAME");
		final Intent reply = new Intent(PREFIX + "LOADED").putExtra("com.JalroVik.extra.FILENAME", filename);
		try {
			reply.putExtra("com.JalroVik.extra.AUDIO_CACHE", read(filename));
		} catch (FileNotFoundException e) {
			reply.putExtra("com.JalroVik.extra.AUDIO_CACHE", new AudioCacheMap());
		} catch (IOException | RuntimeException e) {
			// An ERROR reply keeps the file name but carries no cache extra. RuntimeException
			// covers decoding failures, such as CacheState.valueOf rejecting an unknown name.
			reply.setAction(PREFIX + "ERROR");
		}
		sendBroadcast(reply.addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName()));
	}

	private AudioCacheMap read(final String filename) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final FileInputStream in = openFileInput(filename);
		try {
			final byte[] buffer = new byte[8192];
			// The file is copied into memory in 8192-byte chunks, because Parcel.unmarshall needs
			// the whole byte array at once.
			for (int read; (read = in.read(buffer)) != -1;)
				bytes.write(buffer, 0, read);
		} finally {
			in.close();
		}
		final Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
			// unmarshall leaves the position at the end of the data, so without this rewind
			// createFromParcel would read nothing valid.
			parcel.setDataPosition(0);
			return AudioCacheMap.CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}
}

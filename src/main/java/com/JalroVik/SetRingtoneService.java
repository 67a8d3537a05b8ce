/*
 * Runs on the IntentService worker thread: onHandleIntent reads the item, asset folder and type
 * from extras and broadcasts the outcome, and any IOException or RuntimeException from setRingtone
 * leaves it at ERROR. setRingtone inserts the MediaStore row first, since on Q and later its URI
 * is where the bytes go, then copies and sets the default.
 */
package com.JalroVik;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification or alarm sound: copies its audio to the shared
 * folder of that type, adds it to the MediaStore and sets it with RingtoneManager. Broadcasts
 * RINGTONE_SET, or ERROR when the track is a live stream or cannot be copied.
 */
public class SetRingtoneService extends IntentService {
	/**
	 * Extras and both broadcast actions carry this prefix, so a receiver listens for PREFIX +
	 * RINGTONE_SET or PREFIX + ERROR.
	 */
	private static final String PREFIX = "com.JalroVik.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		final String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// A missing type extra falls back to TYPE_RINGTONE.
		final int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String result = "ERROR";
		// A null item or a live stream skips the copy and sends ERROR.
		if ((item != null) && !item.getType().isLiveStream()) {
			try {
				setRingtone(item, folder, type);
				result = "RINGTONE_SET";
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			}
		}
		// setPackage limits the broadcast to this app's own receivers.
		sendBroadcast(new Intent(PREFIX + result).addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName()));
	}

	private void setRingtone(final AudioItem item, final String folder, final int type) throws IOException {
		// Any type other than alarm or notification, including an unknown one, uses the ringtones
		// folder.
		final String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
				: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: Environment.DIRECTORY_RINGTONES;
		// The last path segment of the URI names the file and gives the extension for the MIME
		// type.
		final String name = Uri.parse(item.getUri()).getLastPathSegment();
		final ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		values.put(MediaStore.MediaColumns.MIME_TYPE,
				MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
		// Each flag is true for one type, so any other type leaves all three false.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		// Since Android 10 the MediaStore places the file; before, the app writes it to the shared folder.
		final File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
		else {
			file.getParentFile().mkdirs();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		}
		final Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null)
			throw new IOException("The MediaStore did not take " + name);
		// Asset items are read from the given folder in the app's assets; others are opened as
		// URLs.
		final InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUri())
				: new URL(item.getUri()).openStream();
		try {
			final OutputStream out = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
					? getContentResolver().openOutputStream(uri) : new FileOutputStream(file);
			try {
				final byte[] buffer = new byte[8192];
				for (int read; (read = in.read(buffer)) != -1;)
					out.write(buffer, 0, read);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// Runs only after both streams close, so the default points at a complete file.
		RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
	}
}

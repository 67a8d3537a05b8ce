/*
 * Runs HTTP downloads as an IntentService. onStartCommand sees each intent on the main thread as
 * it arrives, and onHandleIntent handles them one at a time on a worker thread. Intents with no
 * action are downloads and join pending. A CANCEL marks its URI in cancelled only while that URI
 * is pending. The worker checks that mark before fetching and between reads, then broadcasts the
 * outcome within this package. Both collections are shared across threads and are changed together
 * under the lock on cancelled.
 */
package com.JalroVik;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI over HTTP to TO_PATH, one request at a time, and reports DOWNLOADING, then
 * DOWNLOADED, CANCELLED or ERROR. A CANCEL for a URI stops its download at once, or skips it when
 * it is still queued.
 */
public class FileDownloader extends IntentService {
	private static final String PREFIX = "com.JalroVik.FileDownloader.";
	private static final String EXTRA = "com.JalroVik.extra.";
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());
	private final ArrayList<String> pending = new ArrayList<String>();

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Holding this lock keeps the pending check and the add from interleaving with the
		// worker's cleanup at the end of onHandleIntent.
		synchronized (cancelled) {
			if ((intent != null) && (PREFIX + "action.CANCEL").equals(intent.getAction())) {
				final String uri = intent.getStringExtra(EXTRA + "FROM_URI");
				// A cancel for a URI that is not pending is dropped, so it cannot skip a later
				// request for that URI.
				if (pending.contains(uri))
					cancelled.add(uri);
			} else if ((intent != null) && (intent.getAction() == null))
				pending.add(intent.getStringExtra(EXTRA + "FROM_URI"));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// CANCEL intents reach this queue too, but onStartCommand has already handled them, so
		// they are skipped.
		if (intent.getAction() != null)
			return;
		final String uri = intent.getStringExtra(EXTRA + "FROM_URI");
		final String path = intent.getStringExtra(EXTRA + "TO_PATH");
		final Intent reply = new Intent().putExtra(EXTRA + "FROM_URI", uri);
		final File file = new File(path);
		try {
			if (cancelled.remove(uri)) {
				reply.setAction(PREFIX + "broadcast.CANCELLED");
			} else if (!intent.getBooleanExtra(EXTRA + "OVERWRITE", false) && file.exists()) {
				reply.setAction(PREFIX + "broadcast.DOWNLOADED");
			} else {
				sendBroadcast(new Intent(PREFIX + "broadcast.DOWNLOADING").putExtra(EXTRA + "FROM_URI", uri)
						.putExtra(EXTRA + "TO_PATH", path).addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName()));
				reply.setAction(download(uri, file, intent.getStringExtra(EXTRA + "ACCEPT_HEADER"),
						intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES")) ? PREFIX + "broadcast.DOWNLOADED"
						: PREFIX + "broadcast.CANCELLED");
			}
		} catch (IOException e) {
			// A bad status or a refused type also lands here, and any partly written file is
			// removed.
			file.delete();
			reply.setAction(PREFIX + "broadcast.ERROR").putExtra(EXTRA + "ERROR_MESSAGE", e.toString());
		}
		reply.putExtra(EXTRA + "TO_PATH", path).putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false));
		sendBroadcast(reply.addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName()));
		// remove drops only one entry, so for a URI queued twice the cancel mark survives until
		// its last request ends.
		synchronized (cancelled) {
			pending.remove(uri);
			if (!pending.contains(uri))
				cancelled.remove(uri);
		}
	}

	/**
	 * False when a CANCEL stopped it; the partial file is then removed.
	 */
	private boolean download(final String uri, final File file, final String accept, final ArrayList<String> refused)
			throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		try {
			if (accept != null)
				connection.setRequestProperty("Accept", accept);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(uri + ": HTTP " + connection.getResponseCode());
			final String type = connection.getContentType();
			// Parameters are cut off, so "text/html; charset=utf-8" is matched as "text/html".
			if ((type != null) && (refused != null) && refused.contains(type.split(";")[0].trim()))
				throw new IOException(uri + ": " + type);
			final InputStream in = connection.getInputStream();
			final OutputStream out = new FileOutputStream(file);
			try {
				final byte[] buffer = new byte[8192];
				for (int read; (read = in.read(buffer)) != -1;) {
					// Removing the mark consumes the cancel.
					if (cancelled.remove(uri)) {
						out.close();
						file.delete();
						return false;
					}
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} finally {
			connection.disconnect();
		}
	}
}

package com.JalroVik;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote track from its URL (or of a file from its path) off the main thread.
 * Any failure gives TrackMetadata.empty().
 */
public final class StreamInfoTask extends AsyncTask<String, Void, TrackMetadata> implements InfoLoadTask {
	private TrackInfoListener3 listener;

	public StreamInfoTask(final TrackInfoListener3 listener) {
		this.listener = listener;
	}

	@Override
	protected TrackMetadata doInBackground(final String... uris) {
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (uris[0].startsWith("http"))
				retriever.setDataSource(uris[0], new HashMap<String, String>());
			else
				retriever.setDataSource(uris[0]);
			return MetadataLoadTask.readTags(retriever);
		} catch (RuntimeException e) {
			return TrackMetadata.empty();
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	@Override
	protected void onPostExecute(final TrackMetadata metadata) {
		if (!isCancelled() && (listener != null))
			listener.onTrackInfo(metadata);
	}
}

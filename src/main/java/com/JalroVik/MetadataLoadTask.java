/*
 * Async task that reads audio tags from an asset file descriptor on a background thread and hands
 * the result to a listener on the UI thread. doInBackground extracts the tags, onPostExecute
 * delivers them unless the task was cancelled, and onCancelled drops the listener.
 */
package com.JalroVik;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask implements InfoLoadTask {
	private TrackInfoListener3 listener;

	private static TrackMetadata extractMetadata(AssetFileDescriptor... descriptors) {
        MediaMetadataRetriever metaRetriever;
        metaRetriever = new MediaMetadataRetriever();
        // Only the first descriptor is read; a null one yields empty metadata without touching the
        // retriever.
        if (descriptors[0] != null) {
        	try {
        		long startOffset = descriptors[0].getStartOffset();
        		long length = descriptors[0].getLength();
        		// An asset descriptor can point into a larger packaged file, so the start offset
        		// and length bound the read to the asset itself.
        		metaRetriever.setDataSource(descriptors[0].getFileDescriptor(),
        				startOffset, length);
        		return readTags(metaRetriever);
        	} catch (IllegalArgumentException iae) {
        		iae.printStackTrace();
        	} catch (RuntimeException re) {
        		re.printStackTrace();
        	} finally {
        		try {
        			metaRetriever.release();
        		} catch (IOException e) {
        		}
        	}
        }
        // Reached when the descriptor is null or reading failed; the failure is printed and the
        // listener still gets empty metadata instead of null.
        return TrackMetadata.empty();
    }

	/**
	 * The tags of the retriever's source. The artist falls back to the album artist.
	 */
	static TrackMetadata readTags(final MediaMetadataRetriever metaRetriever) {
		return new TrackMetadataBuilder()
        			.title(metaRetriever
        					.extractMetadata(
        							MediaMetadataRetriever.METADATA_KEY_TITLE))
        			.artist((metaRetriever.extractMetadata
            				(MediaMetadataRetriever.METADATA_KEY_ARTIST) 
            			!= null) ?
            				metaRetriever
            					.extractMetadata
            						(MediaMetadataRetriever.METADATA_KEY_ARTIST) 
            						: metaRetriever.extractMetadata
            							(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
        			.album(metaRetriever.extractMetadata(
        					MediaMetadataRetriever.METADATA_KEY_ALBUM))
        			.year(metaRetriever.extractMetadata(
        					MediaMetadataRetriever.METADATA_KEY_YEAR))
        			.duration(metaRetriever.extractMetadata(
        					MediaMetadataRetriever.METADATA_KEY_DURATION))
        			.genre(metaRetriever.extractMetadata(
        					MediaMetadataRetriever.METADATA_KEY_GENRE))
        			.build();
	}

	public MetadataLoadTask(final TrackInfoListener3 listener) {
		super();
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object[] args) {
		// Callers pass one descriptor, alone or in an array; either way it is the first argument.
		return extractMetadata((AssetFileDescriptor) args[0]);
	}

	@Override
	protected final void onCancelled() {
		// Clearing the listener here, together with the isCancelled check below, keeps a cancelled
		// task from calling back.
		listener = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		final TrackMetadata trackMetadata = (TrackMetadata) result;
		if ((!isCancelled()) && (listener != null))
			listener.onTrackInfo(trackMetadata);
	}
}

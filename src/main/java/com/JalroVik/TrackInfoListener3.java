package com.JalroVik;

/**
 * Gets the tags of a track from MetadataLoadTask or StreamInfoTask.
 */
public interface TrackInfoListener3 {
	void onTrackInfo(TrackMetadata metadata);
}

package com.JalroVik;

/**
 * The kind of a track, named by its token in the album's track-types array: an asset in the app, a
 * remote file, or a live stream.
 */
public enum PlayerType {
	ASSET, REMOTE, STREAM;

	public boolean isLiveStream() {
		return this == STREAM;
	}
}

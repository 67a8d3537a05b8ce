package com.JalroVik;

/**
 * Collects the tags MetadataLoadTask reads. Title and duration are taken but not kept: nothing reads
 * them back.
 */
final class TrackMetadataBuilder {
	private String artist;
	private String album;
	private String year;
	private String genre;

	TrackMetadataBuilder title(final String title) {
		return this;
	}

	TrackMetadataBuilder artist(final String artist) {
		this.artist = artist;
		return this;
	}

	TrackMetadataBuilder album(final String album) {
		this.album = album;
		return this;
	}

	TrackMetadataBuilder year(final String year) {
		this.year = year;
		return this;
	}

	TrackMetadataBuilder duration(final String duration) {
		return this;
	}

	TrackMetadataBuilder genre(final String genre) {
		this.genre = genre;
		return this;
	}

	TrackMetadata build() {
		return new TrackMetadata(artist, album, year, genre);
	}
}

package com.JalroVik;

/**
 * Tags read from an audio file. Any tag may be null.
 */
public final class TrackMetadata {
	private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null, null);

	private final String artist;
	private final String album;
	private final String year;
	private final String genre;

	TrackMetadata(final String artist, final String album, final String year, final String genre) {
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.genre = genre;
	}

	/**
	 * No tags could be read.
	 */
	public static TrackMetadata empty() {
		return EMPTY;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public String getGenre() {
		return genre;
	}
}

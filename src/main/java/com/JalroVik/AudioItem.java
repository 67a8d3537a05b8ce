package com.JalroVik;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track: its URI (an asset path relative to the playlist's folder, or a URL), title,
 * description and kind. The URI is also the item's cache key.
 */
public final class AudioItem implements Parcelable {
	private static final AudioItem EMPTY = new AudioItem(null, "", "", PlayerType.ASSET);

	private final String uri;
	private final String title;
	private final String description;
	private final PlayerType type;

	AudioItem(final String uri, final String title, final String description, final PlayerType type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	/**
	 * The item that matches no other, used while the player is on another playlist.
	 */
	public static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * Two items are the same track when both exist and have the same URI.
	 */
	public static boolean isSame(final AudioItem first, final AudioItem second) {
		return (first != null) && (second != null) && (first.uri != null) && first.uri.equals(second.uri);
	}

	public boolean isSameAs(final AudioItem other) {
		return isSame(this, other);
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	// The track arrays carry no artist, album, year, genre or place.
	public String getArtist() {
		return "";
	}

	public String getAlbum() {
		return "";
	}

	public String getYear() {
		return "";
	}

	public String getGenre() {
		return "";
	}

	public String getLocation() {
		return "";
	}

	public String getStateProvince() {
		return "";
	}

	public String getCountry() {
		return "";
	}

	public PlayerType getType() {
		return type;
	}

	public boolean isAsset() {
		return type == PlayerType.ASSET;
	}

	/**
	 * Only remote files are downloaded to the cache.
	 */
	public boolean isCacheable() {
		return type == PlayerType.REMOTE;
	}

	/**
	 * An asset's path means nothing outside the app, so only remote URIs go into shared text.
	 */
	public boolean isUriShareable() {
		return !isAsset();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(type.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(final Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(),
					PlayerType.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(final int size) {
			return new AudioItem[size];
		}
	};
}

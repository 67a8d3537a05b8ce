package com.JalroVik;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist: in an activity from its path and its four track arrays, or in a playlist
 * manager from the template's id and title and the arrays' strings. A manager may cancel it from
 * another thread while it builds.
 */
public final class PlaylistExpander {
	private String id;
	private String title;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private boolean unreadable;
	private int currentIndex = -1;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaylistSource source;
	private String owner;
	private String description;
	private String author;
	private String created;
	private String modified;
	private String imageUrl;
	private String settings;
	private String album;
	private String tags;
	private String trackType;
	private String genre;
	private String language;
	private volatile TaskState state = TaskState.PENDING;

	public PlaylistExpander(final Context context) {
	}

	public PlaylistExpander(final String id, final String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * The playlist's path, which is also its id and, until another is set, its title.
	 */
	public PlaylistExpander setPath(final String path) {
		this.id = path;
		return this;
	}

	public PlaylistExpander setTitle(final String title) {
		this.title = title;
		return this;
	}

	public PlaylistExpander setResources(final Context context, final int filesId, final int titlesId,
			final int descriptionsId, final int typesId) {
		final Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesId), resources.getStringArray(titlesId),
				resources.getStringArray(descriptionsId), resources.getStringArray(typesId));
	}

	/**
	 * One track for each entry of the files array. Arrays that do not line up, or a type token that
	 * names no PlayerType, leave the playlist unbuilt.
	 */
	public PlaylistExpander addTracks(final String[] files, final String[] titles,
			final String[] descriptions, final String[] types) {
		try {
			for (int i = 0; i < files.length; i++)
				tracks.add(new AudioItem(files[i], titles[i], descriptions[i], PlayerType.valueOf(types[i])));
		} catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
			unreadable = true;
		}
		return this;
	}

	public PlaylistExpander withTracks(final List<AudioItem> tracks) {
		this.tracks.addAll(tracks);
		return this;
	}

	public PlaylistExpander setCurrentIndex(final int index) {
		this.currentIndex = index;
		return this;
	}

	public PlaylistExpander setSource(final PlaylistSource source) {
		this.source = source;
		return this;
	}

	public PlaylistExpander setPlayOrder(final PlayOrder order) {
		this.playOrder = order;
		return this;
	}

	public PlaylistExpander setRepeatMode(final RepeatMode mode) {
		this.repeatMode = mode;
		return this;
	}

	/**
	 * The class name of the activity the playlist belongs to.
	 */
	public PlaylistExpander setOwner(final String owner) {
		this.owner = owner;
		return this;
	}

	public PlaylistExpander setDescription(final String description) {
		this.description = description;
		return this;
	}

	public PlaylistExpander setAuthor(final String author) {
		this.author = author;
		return this;
	}

	public PlaylistExpander setCreated(final String created) {
		this.created = created;
		return this;
	}

	public PlaylistExpander withModified(final String modified) {
		this.modified = modified;
		return this;
	}

	public PlaylistExpander setArtwork(final String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	public PlaylistExpander withSettings(final String settings) {
		this.settings = settings;
		return this;
	}

	public PlaylistExpander setAlbum(final String album) {
		this.album = album;
		return this;
	}

	public PlaylistExpander setTags(final String tags) {
		this.tags = tags;
		return this;
	}

	public PlaylistExpander setTrackType(final String trackType) {
		this.trackType = trackType;
		return this;
	}

	public PlaylistExpander withGenre(final String genre) {
		this.genre = genre;
		return this;
	}

	public PlaylistExpander withLanguage(final String language) {
		this.language = language;
		return this;
	}

	/**
	 * Null when the tracks could not be read or the expander was cancelled first.
	 */
	public Playlist build() {
		synchronized (this) {
			if (state == TaskState.CANCELLED)
				return null;
			state = TaskState.RUNNING;
		}
		Playlist playlist = null;
		if (!unreadable) {
			playlist = new Playlist(id, title != null ? title : id, tracks);
			playlist.setCurrentIndex(currentIndex);
			playlist.setPlayOrder(playOrder);
			playlist.setRepeatMode(repeatMode);
			playlist.source = source;
			playlist.owner = owner;
			playlist.description = description;
			playlist.author = author;
			playlist.created = created;
			playlist.modified = modified;
			playlist.imageUrl = imageUrl;
			playlist.settings = settings;
			playlist.album = album;
			playlist.tags = tags;
			playlist.trackType = trackType;
			playlist.genre = genre;
			playlist.language = language;
		}
		synchronized (this) {
			if (state != TaskState.CANCELLED)
				state = unreadable ? TaskState.FAILED : TaskState.FINISHED;
		}
		return playlist;
	}

	public void cancel() {
		synchronized (this) {
			state = TaskState.CANCELLED;
		}
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isFinished() {
		return state == TaskState.FINISHED;
	}
}

package com.JalroVik;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An album's tracks with the current track, the play order, the repeat mode and the player's state
 * that its rows show. The id is the playlist's path, for example
 * "Audio160050/playlist_630410_620729_160050"; its folder, "Audio160050", holds the asset tracks.
 */
public final class Playlist {
	private final String id;
	private final String title;
	private final List<AudioItem> items;
	private List<Integer> shuffledOrder;
	private int currentIndex = -1;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerState playerState = PlayerState.Stopped;
	String owner;
	PlaylistSource source;
	String description;
	// Template metadata that the managers copy onto an expanded playlist
	String author;
	String created;
	String modified;
	String imageUrl;
	String settings;
	String album;
	String tags;
	String trackType;
	String genre;
	String language;

	Playlist(final String id, final String title, final List<AudioItem> items) {
		this.id = id;
		this.title = title;
		this.items = items;
	}

	/**
	 * Called before playlists are compared. The comparisons keep no cache, so there is nothing to
	 * reset.
	 */
	public static void resetCache() {
	}

	/**
	 * True when the arrays hold tracks and some of them are not assets. Such a playlist has content
	 * on the network: the playlist manager expands it in the background, saves it, and refreshes it.
	 */
	public static boolean isExpandable(final Context context, final int typesId, final int filesId) {
		final Resources resources = context.getResources();
		if (resources.getStringArray(filesId).length == 0)
			return false;
		for (final String type : resources.getStringArray(typesId))
			if (PlayerType.valueOf(type) != PlayerType.ASSET)
				return true;
		return false;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The asset folder: the id up to its last "/", or "" when it has none.
	 */
	public String getFolder() {
		final int slash = id.lastIndexOf('/');
		return slash < 0 ? "" : id.substring(0, slash);
	}

	public String getOwner() {
		return owner;
	}

	public PlaylistSource getSource() {
		return source;
	}

	public String getDescription() {
		return description;
	}

	public String getAuthor() {
		return author;
	}

	public String getCreated() {
		return created;
	}

	public String getModified() {
		return modified;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getSettings() {
		return settings;
	}

	public String getAlbum() {
		return album;
	}

	public String getTags() {
		return tags;
	}

	public String getTrackType() {
		return trackType;
	}

	public String getGenre() {
		return genre;
	}

	public String getLanguage() {
		return language;
	}

	public List<AudioItem> getTracks() {
		return items;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(final int index) {
		return (index >= 0) && (index < items.size());
	}

	/**
	 * Null for an index out of range.
	 */
	public AudioItem getItem(final int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getItemUri(final int index) {
		return items.get(index).getUri();
	}

	public int indexOf(final AudioItem item) {
		for (int i = 0; i < items.size(); i++)
			if (AudioItem.isSame(items.get(i), item))
				return i;
		return -1;
	}

	public int indexOfUri(final String uri) {
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).getUri().equals(uri))
				return i;
		return -1;
	}

	/**
	 * -1 when no track is current.
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(final int index) {
		currentIndex = index;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public boolean isCurrentIndex(final int index) {
		return isValidIndex(index) && (index == currentIndex);
	}

	/**
	 * The same playlist, though perhaps another object: the same id and the same tracks in order.
	 */
	public boolean matches(final Playlist other) {
		if ((other == null) || !id.equals(other.id) || (items.size() != other.items.size()))
			return false;
		for (int i = 0; i < items.size(); i++)
			if (!AudioItem.isSame(items.get(i), other.items.get(i)))
				return false;
		return true;
	}

	public PlayOrder getPlayOrder() {
		return playOrder;
	}

	/**
	 * The shuffled order stays until shuffle() makes a new one.
	 */
	public void setPlayOrder(final PlayOrder order) {
		playOrder = order;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(final RepeatMode mode) {
		repeatMode = mode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(final PlayerState state) {
		playerState = state;
	}

	/**
	 * Makes a new random order that advance and previous follow while the play order is SHUFFLE.
	 */
	public void shuffle() {
		shuffledOrder = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++)
			shuffledOrder.add(Integer.valueOf(i));
		Collections.shuffle(shuffledOrder);
	}

	private boolean isShuffled() {
		if (playOrder != PlayOrder.SHUFFLE)
			return false;
		if ((shuffledOrder == null) || (shuffledOrder.size() != items.size()))
			shuffle();
		return true;
	}

	// The place of a track in the play order, and the track at a place
	private int placeOf(final int index) {
		return isShuffled() ? shuffledOrder.indexOf(Integer.valueOf(index)) : index;
	}

	private int trackAt(final int place) {
		return isShuffled() ? shuffledOrder.get(place).intValue() : place;
	}

	/**
	 * Moves to the next track in play order. When a track ends (AUTOMATIC), repeat ONE_TRACK stays
	 * on it. Past the last track only ALL_TRACKS starts again from the first. False when there is
	 * no track to move to; the current track then stays.
	 */
	public boolean advance(final AdvanceReason reason) {
		if (items.isEmpty())
			return false;
		if ((reason == AdvanceReason.AUTOMATIC) && (repeatMode == RepeatMode.ONE_TRACK)
				&& isValidIndex(currentIndex))
			return true;
		int place = placeOf(currentIndex) + 1;
		if (place >= items.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS)
				return false;
			place = 0;
		}
		currentIndex = trackAt(place);
		return true;
	}

	/**
	 * Moves to the previous track in play order; before the first only ALL_TRACKS goes round to
	 * the last. False when there is no track to move to.
	 */
	public boolean previous() {
		if (items.isEmpty())
			return false;
		int place = placeOf(currentIndex) - 1;
		if (place < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS)
				return false;
			place = items.size() - 1;
		}
		currentIndex = trackAt(place);
		return true;
	}
}

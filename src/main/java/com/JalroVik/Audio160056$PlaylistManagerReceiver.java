/*
 * Reacts to playlist-manager broadcasts about loading, expanding and errors. On a loaded or
 * expanded playlist it makes the manager's current playlist the activity playlist, reapplies the
 * repeat and play order read before the swap, hands it to the playback service through
 * applyPlaylist, and refreshes the list and the indicators. A load also saves the playlist and
 * refreshes the seek bar. A not-loaded broadcast starts an expansion whose result comes back as
 * the expanded broadcast, and an expanding error hides the progress spinner.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160056$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio160056 activity;

	public Audio160056$PlaylistManagerReceiver(Audio160056 activity) {
		this.activity = activity;
	}

	/**
	 * Gives the service the new playlist while trying to keep the same track. If the service holds
	 * a different object that matches the new playlist, its index is kept when it still points at
	 * the service's current item; otherwise that item is looked up in the new playlist, first by
	 * equality and then by URI. For example, index 3 whose track now sits at position 5 becomes
	 * index 5. A service playlist that does not match the new one leaves the service untouched.
	 */
	private void applyPlaylist(Playlist newPlaylist) {
		if ((activity.audioService != null) && (newPlaylist != null)) {
			Playlist tempPlaylist = activity.audioService.getPlaylist();
			if (tempPlaylist != null) {
				Playlist.resetCache();

				// The same object needs no index mapping, so only its player state is copied
				// below.
				if (tempPlaylist != activity.playlist) {
					if (tempPlaylist.matches(newPlaylist) == false) {
						return;
					}

					// Try to stay on the same track currently playing
					int currentTrack = tempPlaylist.getCurrentIndex();
					// -1 means no current track, and the index is also remapped when the item at
					// it is not the one the service reports as current.
					if ((currentTrack == -1)
							|| !AudioItem.isSame(tempPlaylist.getItem(currentTrack),
									activity.audioService.getCurrentItem())) {
						int newTrackPosition = -1;
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							newTrackPosition = newPlaylist
									.indexOf(currentItem);
							if (newTrackPosition == -1) {
								newTrackPosition = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						currentTrack = newTrackPosition;
					}
					// A result of -1 or an index outside the new playlist leaves that playlist's
					// own current index as it was.
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				// Copies the service's playback state so the rows can mark the current track as
				// playing, paused or stopped.
				newPlaylist.setPlayerState(activity.audioService.getState());
			}
			// Also reached when the service holds no playlist yet, so such a service always
			// receives the new one.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.JalroVik.Audio160056.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before activity.playlist is replaced: true when the service has no
			// playlist or one matching the old activity playlist, meaning the service was
			// following this screen.
			boolean switchService = false;
			if (activity.audioService != null) {
				switchService = (activity.audioService.getPlaylist() == null)
						|| activity.audioService.getPlaylist()
								.matches(activity.playlist);
			}

			// Cache the mode as it currently exists
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder mode = activity.getPlaylistMode();

			// Reads the playlist the manager keeps in its static slot; null means nothing is
			// swapped in and no screen update happens.
			Playlist newPlaylist = Audio160056_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;

				// Activity playlist is now valid, so set the mode
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(mode);
				applyPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Save the newly loaded playlist
				activity.savePlaylist();

				// When the service followed the old playlist but applyPlaylist returned early
				// because it does not match the new one, this still switches the service to the
				// new playlist.
				if (switchService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.refreshSeekBar();

				// Start hiding the controls while paused
				if (activity.audioService != null) {
					// A paused playback of this playlist restarts the blinking time here, since
					// the service receiver starts it only on a Paused broadcast, which may have
					// come before this screen existed.
					if (activity.isPlaylistPlaying()) {
						if (activity.audioService.getState() == PlayerState.Paused) {
							if (activity.timeBlinker != null) {
								activity.timeBlinker.start();
							}
						}
					}
				}

			}
		} else if ("com.JalroVik.Audio160056.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be loaded, so the playlist is rebuilt by expansion and the
			// result returns as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.JalroVik.Audio160056.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean switchService = false;
			if (activity.audioService != null) {
				switchService = (activity.audioService.getPlaylist() == null)
						|| activity.audioService.getPlaylist()
								.matches(activity.playlist);
			}

			// Cache the mode as it currently exists
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder mode = activity.getPlaylistMode();

			Playlist newPlaylist = Audio160056_PlaylistManager.getCurrentPlaylist();
			// Same steps as the loaded branch except that nothing is saved and the seek bar is
			// left alone; expandPlaylist already asks the manager to save after expanding.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;

				// Activity playlist is now valid, so set the mode
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(mode);
				applyPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (switchService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner started by expandPlaylist is hidden even when no playlist came back.
			activity.hideProgressIndicator();
		} else if ("com.JalroVik.Audio160056.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusMsg = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.STATUS");
			if (statusMsg != null) {
				// PlaylistStatus.valueOf throws on a name that is not in the enum, and only
				// ERROR_EXPANDING changes anything, by hiding the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusMsg);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgressIndicator();
					break;
				default:
					break;
				}
			}
		}
	}

}

package com.JalroVik;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * A playlist saved as JSON in the app's private files, with the time it was saved. Loading reads
 * the file first, so that its timestamp can be checked, then builds the Playlist. Another thread
 * may set state to CANCELLED while it works.
 */
public final class PlaylistFile {
	public volatile TaskState state = TaskState.PENDING;
	/** When the playlist was saved, in milliseconds since the epoch. */
	public long timestamp;
	private final Playlist playlist;
	private JSONObject content;

	public PlaylistFile() {
		this(null);
	}

	public PlaylistFile(final Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Reads the file and its timestamp. A file that holds no playlist leaves the task failed.
	 *
	 * @throws java.io.FileNotFoundException when there is no such file
	 */
	public void load(final Context context, final String filename) throws IOException {
		final FileInputStream in = context.openFileInput(filename);
		try {
			if (state == TaskState.CANCELLED)
				return;
			state = TaskState.RUNNING;
			final String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			if (state == TaskState.CANCELLED)
				return;
			content = new JSONObject(text);
			timestamp = content.getLong("timestamp");
			state = TaskState.FINISHED;
		} catch (JSONException | java.util.NoSuchElementException e) {
			content = null;
			state = TaskState.FAILED;
		} finally {
			in.close();
		}
	}

	/**
	 * The playlist read by load, or null.
	 */
	public Playlist getPlaylist(final Context context) {
		if ((content == null) || (state == TaskState.CANCELLED))
			return null;
		try {
			final JSONArray tracks = content.getJSONArray("tracks");
			final List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < tracks.length(); i++) {
				final JSONObject track = tracks.getJSONObject(i);
				items.add(new AudioItem(track.getString("uri"), track.getString("title"),
						track.getString("description"), PlayerType.valueOf(track.getString("type"))));
			}
			final Playlist result = new Playlist(content.getString("id"), content.getString("title"), items);
			result.setCurrentIndex(content.getInt("currentIndex"));
			result.setPlayOrder(PlayOrder.valueOf(content.getString("playOrder")));
			result.setRepeatMode(RepeatMode.valueOf(content.getString("repeatMode")));
			result.setPlayerState(PlayerState.valueOf(content.getString("playerState")));
			return result;
		} catch (JSONException | IllegalArgumentException e) {
			state = TaskState.FAILED;
			return null;
		}
	}

	public void save(final Context context, final String filename) throws IOException {
		state = TaskState.RUNNING;
		try {
			final JSONArray tracks = new JSONArray();
			for (final AudioItem item : playlist.getTracks())
				tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription()).put("type", item.getType().name()));
			timestamp = System.currentTimeMillis();
			final JSONObject json = new JSONObject().put("timestamp", timestamp)
					.put("id", playlist.getId()).put("title", playlist.getTitle())
					.put("currentIndex", playlist.getCurrentIndex())
					.put("playOrder", playlist.getPlayOrder().name())
					.put("repeatMode", playlist.getRepeatMode().name())
					.put("playerState", playlist.getPlayerState().name())
					.put("tracks", tracks);
			final FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e.toString());
		}
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isFailed() {
		return state == TaskState.FAILED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}

/*
 * Feeds a list view one row per playlist track, showing its title and description, plus the
 * player's state name on the current track's row. Positions and item ids are both playlist
 * indices. setPlaylist swaps the playlist and makes the list redraw from it.
 */
package com.JalroVik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per track of the playlist: its title and description, and on the current track the
 * player's state. Positions are playlist indices.
 */
public final class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayoutId;
	private Playlist playlist;

	public PlaylistAdapter(final Context context, final Playlist playlist, final int rowLayoutId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	public void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
		// Without this the list would keep the old row count and views until something else
		// refreshed it.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist shows no rows.
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public Object getItem(final int position) {
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// Rows are recycled, so every field below must be set again for each position.
		final View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
		final AudioItem item = playlist.getItem(position);
		((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
		final TextView state = (TextView) row.findViewById(R.id.row_state);
		if (playlist.isCurrentIndex(position)) {
			state.setText(playlist.getPlayerState().name());
			state.setVisibility(View.VISIBLE);
		} else {
			// A recycled row may still show the state from the earlier current track, so it is
			// hidden here.
			state.setVisibility(View.GONE);
		}
		return row;
	}
}

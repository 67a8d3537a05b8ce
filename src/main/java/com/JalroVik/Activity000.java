/*
 * Shows the titles from the activity_000_titles array, one row each, with an icon supplied by a
 * ResourceIconLoader backed by an LruDrawableCache. Each icon goes through an
 * ImageViewDrawableTarget keyed by the row's position. A tap passes the row's title to
 * ActivityLauncher as both arguments, and onDestroy releases the loader's typed array.
 */
package com.JalroVik;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The launcher: lists the albums with their icons and opens the one tapped.
 */
public class Activity000 extends SherlockListActivity {
	private ResourceIconLoader iconLoader;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iconLoader = new ResourceIconLoader(new LruDrawableCache(this), this);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.activity_list_item,
				android.R.id.text1, getResources().getStringArray(R.array.activity_000_titles)) {
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				final View row = super.getView(position, convertView, parent);
				final ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
				// Cleared first, so a recycled row does not keep the previous position's icon
				// until the loader sets the new one.
				icon.setImageDrawable(null);
				// The tag holds the same position that is handed to the target below.
				icon.setTag(Integer.valueOf(position));
				iconLoader.load(position, new ImageViewDrawableTarget(icon, position));
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(final ListView list, final View view, final int position, final long id) {
		final String name = (String) list.getItemAtPosition(position);
		ActivityLauncher.launchNamedActivity(this, name, name);
	}

	@Override
	protected void onDestroy() {
		iconLoader.recycleTypedArray();
		super.onDestroy();
	}
}

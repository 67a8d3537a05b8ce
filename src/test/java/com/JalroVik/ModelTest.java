/*
 * Checks the audio item model: identity by URI across a parcel round trip, and which player types
 * are cached, URI-shareable or live.
 */
package com.JalroVik;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

	/**
	 * Writes the item to a parcel and reads a new one back. The position must be reset to 0 first,
	 * because writing leaves it at the end.
	 */
	private static AudioItem parcelled(final AudioItem item) {
		final Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return AudioItem.CREATOR.createFromParcel(parcel);
	}

	@Test
	public void itemsAreTheSameTrackByUriAndTheEmptyItemMatchesNothing() {
		final AudioItem song = new AudioItem("http://localhost:8000/a.wav", "A", "", PlayerType.REMOTE);
		final AudioItem copy = parcelled(song);
		// The copy matches the original both through isSame and through isSameAs, so a matching
		// track need not be the same object.
		assertTrue(AudioItem.isSame(song, copy));
		assertTrue(copy.isSameAs(song));
		// An item with a different URI and type is not the same track.
		assertFalse(AudioItem.isSame(song, new AudioItem("b.wav", "A", "", PlayerType.ASSET)));
		// A null on either side gives false rather than an exception.
		assertFalse(AudioItem.isSame(song, null));
		assertFalse(AudioItem.isSame(null, song));
		// The empty item matches nothing, not even another empty item.
		assertFalse(AudioItem.empty().isSameAs(AudioItem.empty()));
		assertFalse(song.isSameAs(AudioItem.empty()));
	}

	@Test
	public void onlyRemoteFilesAreCachedAndOnlyAssetsKeepTheirUriPrivate() {
		// Types are looked up by name with valueOf, so the enum constant names are checked as
		// well.
		final AudioItem asset = parcelled(new AudioItem("a.wav", "A", "", PlayerType.valueOf("ASSET")));
		final AudioItem remote = parcelled(new AudioItem("http://h/b.wav", "B", "", PlayerType.valueOf("REMOTE")));
		final AudioItem stream = parcelled(new AudioItem("http://h/", "C", "", PlayerType.valueOf("STREAM")));
		assertTrue(asset.isAsset() && !asset.isCacheable() && !asset.isUriShareable() && !asset.getType().isLiveStream());
		assertTrue(!remote.isAsset() && remote.isCacheable() && remote.isUriShareable() && !remote.getType().isLiveStream());
		assertTrue(!stream.isAsset() && !stream.isCacheable() && stream.isUriShareable() && stream.getType().isLiveStream());
	}
}

/*
 * Exercises a playlist's advance and previous on Audio160050's three tracks under each play order
 * and repeat mode. Both methods return false when they do not move, and a manual advance is told
 * apart from one made because a track ended.
 */
package com.JalroVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Next and previous, as the controls and the player use them, on Audio160050's three tracks. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	/**
	 * Builds the three-track playlist from the Audio160050 arrays with the given order and repeat
	 * mode.
	 */
	private static Playlist playlist(final PlayOrder order, final RepeatMode repeat) {
		return new PlaylistExpander(RuntimeEnvironment.getApplication()).setPath("Audio160050/playlist")
				.setResources(RuntimeEnvironment.getApplication(), R.array.Audio160050_track_files,
						R.array.Audio160050_track_titles, R.array.Audio160050_track_descriptions,
						R.array.Audio160050_track_types)
				.setPlayOrder(order).setRepeatMode(repeat).build();
	}

	@Test
	public void sequentialStopsAtTheEndsUnlessRepeatingAll() {
		final Playlist off = playlist(PlayOrder.SEQUENTIAL, RepeatMode.OFF);
		// A fresh playlist's first advance lands on index 0, so no track counts as current before
		// it.
		assertTrue(off.advance(AdvanceReason.MANUAL));
		assertEquals(0, off.getCurrentIndex());
		assertFalse(off.previous());
		off.setCurrentIndex(2);
		// At the last track with repeat off, an automatic advance fails and leaves the index at 2.
		assertFalse(off.advance(AdvanceReason.AUTOMATIC));
		assertEquals(2, off.getCurrentIndex());
		assertTrue(off.previous());
		assertEquals(1, off.getCurrentIndex());

		final Playlist all = playlist(PlayOrder.SEQUENTIAL, RepeatMode.ALL_TRACKS);
		all.setCurrentIndex(2);
		// ALL_TRACKS wraps in both directions: index 2 advances to 0, and previous from 0 goes
		// back to 2.
		assertTrue(all.advance(AdvanceReason.AUTOMATIC));
		assertEquals(0, all.getCurrentIndex());
		assertTrue(all.previous());
		assertEquals(2, all.getCurrentIndex());
	}

	@Test
	public void repeatOneKeepsTheTrackOnlyWhenItEnds() {
		final Playlist one = playlist(PlayOrder.SEQUENTIAL, RepeatMode.ONE_TRACK);
		one.setCurrentIndex(1);
		// ONE_TRACK keeps index 1 only for an automatic advance, made when the track ends; a
		// manual advance moves on to 2.
		assertTrue(one.advance(AdvanceReason.AUTOMATIC));
		assertEquals(1, one.getCurrentIndex());
		assertTrue(one.advance(AdvanceReason.MANUAL));
		assertEquals(2, one.getCurrentIndex());
		// At the last track a manual advance fails, so ONE_TRACK gives no wrap-around.
		assertFalse(one.advance(AdvanceReason.MANUAL));
	}

	@Test
	public void shufflePlaysEveryTrackOnceAndPreviousRetracesIt() {
		final Playlist shuffled = playlist(PlayOrder.SHUFFLE, RepeatMode.OFF);
		// shuffle() runs before any advance; the checks below expect the order it produces to
		// cover each index once.
		shuffled.shuffle();
		final int[] played = new int[3];
		final Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 3; i++) {
			assertTrue(shuffled.advance(AdvanceReason.AUTOMATIC));
			played[i] = shuffled.getCurrentIndex();
			seen.add(played[i]);
		}
		assertEquals(3, seen.size());
		// After all three tracks a fourth advance fails, because repeat is off.
		assertFalse(shuffled.advance(AdvanceReason.AUTOMATIC));
		assertTrue(shuffled.previous());
		// previous returns to the second track played, played[1], not to the index below the
		// current one, so it retraces the shuffled order.
		assertEquals(played[1], shuffled.getCurrentIndex());
	}
}

/*
 * Sends the Audio160050 playlist manager its expand, load and cancel jobs as intents. The tests
 * check the broadcast each run ends with, the static current playlist it leaves, the saved file
 * and the stored status. Each run builds one manager and hands it all of its intents in order
 * before any looper is idled, so a CANCEL placed first is already recorded when the job after it
 * runs. setUp resets the static playlist before each test, because it outlives the service
 * instances.
 */
package com.JalroVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The playlist manager's jobs, sent as Audio160050 sends them. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	private static final String PREFIX = "com.JalroVik.Audio160050.PlaylistManager";
	/**
	 * Prefix of every extra key; the key's own name follows it.
	 */
	private static final String EXTRA = "com.JalroVik.PlaylistManager.extra.";
	private static final String FILE = "Audio160050_playlist.json";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The current playlist is static, so it is set afresh here to keep one test's result out
		// of the next.
		Audio160050_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app)
				.setPath("Audio160050/playlist_630410_620729_160050").setSource(PlaylistSource.AUTOMATIC)
				.build());
	}

	private static Intent intent(final String action) {
		// Builds an explicit intent: the action is PREFIX plus .action. plus the job name, the
		// component is the manager, and every job names the same file.
		return new Intent(PREFIX + ".action." + action, null, RuntimeEnvironment.getApplication(),
				Audio160050_PlaylistManager.class).putExtra(EXTRA + "FILENAME", FILE);
	}

	private static Intent expand(final int typesId) {
		// The types array is a parameter so a test can pass an array that holds no track types.
		// SAVE_AFTER_EXPANDING asks for the result to be written to the file.
		return intent("EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.Audio160050_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio160050_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio160050_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", typesId).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	/** Runs the intents on one manager and returns the last broadcast it sent. */
	private Intent run(final Intent... intents) {
		// The manager is built with the first intent but not started. onStartCommand then gets
		// each intent in order, with startIds 1, 2 and so on.
		final ServiceController<Audio160050_PlaylistManager> service = Robolectric.buildService(
				Audio160050_PlaylistManager.class, intents[0]).create();
		for (int i = 0; i < intents.length; i++)
			service.get().onStartCommand(intents[i], 0, i + 1);
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
		// Broadcasts are not cleared here, so a run that sends none would return an earlier run's
		// broadcast; the first test clears between its runs.
		final List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	private String status() {
		// Reads the manager's stored status through the application context and returns the enum
		// constant's name.
		return Audio160050_PlaylistManager.readStatus(app).name();
	}

	@Test
	public void expandsTheArraysSavesAndLoadsTheSamePlaylistBack() {
		assertEquals(PREFIX + ".broadcast.PLAYLIST_SAVED", run(expand(R.array.Audio160050_track_types)).getAction());
		final Playlist expanded = Audio160050_PlaylistManager.getCurrentPlaylist();
		assertEquals(3, expanded.size());
		// The folder equals the first segment of the expander's path, Audio160050.
		assertEquals("Audio160050", expanded.getFolder());
		assertEquals("track1.ogg", expanded.getItem(0).getUri());
		assertTrue(expanded.getItem(2).getType().isLiveStream());
		assertTrue(new File(app.getFilesDir(), FILE).exists());

		shadowOf(app).clearBroadcastIntents();
		assertEquals(PREFIX + ".broadcast.PLAYLIST_LOADED",
				run(intent("LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L)).getAction());
		assertEquals("FRESH", status());
		final Playlist loaded = Audio160050_PlaylistManager.getCurrentPlaylist();
		// A distinct object whose contents match the expanded playlist, so it was read back from
		// the file.
		assertNotSame(expanded, loaded);
		assertTrue(loaded.matches(expanded));
	}

	@Test
	public void aMissingOrStaleFileIsNotLoaded() throws Exception {
		// No expand has run yet in this test, so the file is absent and the load reports
		// NOT_FOUND.
		Intent reply = run(intent("LOAD"));
		assertEquals(PREFIX + ".broadcast.PLAYLIST_NOT_LOADED", reply.getAction());
		assertEquals("NOT_FOUND", reply.getStringExtra(EXTRA + "STATUS"));

		run(expand(R.array.Audio160050_track_types));
		// Sleeping 5 ms makes the file at least 5 ms old, past the 1 ms limit below, so the load
		// reports STALE.
		Thread.sleep(5);
		reply = run(intent("LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
		assertEquals(PREFIX + ".broadcast.PLAYLIST_NOT_LOADED", reply.getAction());
		assertEquals("STALE", reply.getStringExtra(EXTRA + "STATUS"));

		// a file that holds no playlist ends the load, so the next screen loads again
		try (FileOutputStream out = app.openFileOutput(FILE, Context.MODE_PRIVATE)) {
			out.write("not json".getBytes("UTF-8"));
		}
		// This load sends no MAX_AGE extra. The file was just written, and its unreadable content
		// gives ERROR_LOADING.
		reply = run(intent("LOAD"));
		assertEquals("ERROR_LOADING", reply.getStringExtra(EXTRA + "STATUS"));
		assertFalse(Audio160050_PlaylistManager.isLoadingOrExpanding(app));
	}

	@Test
	public void cancelAndUnreadableArraysEndInErrorBroadcasts() {
		// CANCEL is handed to the manager before LOAD in the same run, so the load is already
		// cancelled when it runs and ends in the ERROR broadcast.
		Intent reply = run(intent("CANCEL"), intent("LOAD"));
		assertEquals(PREFIX + ".broadcast.ERROR", reply.getAction());
		assertEquals("CANCELLED_LOADING", reply.getStringExtra(EXTRA + "STATUS"));
		reply = run(intent("CANCEL"), expand(R.array.Audio160050_track_types));
		assertEquals(PREFIX + ".broadcast.ERROR", reply.getAction());
		assertEquals("CANCELLED_EXPANDING", reply.getStringExtra(EXTRA + "STATUS"));
		// The cancelled state is also stored, so status() reads it back after the run.
		assertEquals("CANCELLED_EXPANDING", status());

		// the titles are no track types, so the playlist cannot be expanded
		reply = run(expand(R.array.Audio160050_track_titles));
		assertEquals(PREFIX + ".broadcast.ERROR", reply.getAction());
		assertEquals("ERROR_EXPANDING", reply.getStringExtra(EXTRA + "STATUS"));
		// A failed expand writes no file, even though SAVE_AFTER_EXPANDING is set.
		assertFalse(new File(app.getFilesDir(), FILE).exists());
	}
}

/*
 * Runs the player service and the ringtone service under Robolectric with a fake media player,
 * checking the state broadcasts the player sends and the playlist position it keeps. Every media
 * source reports a 2000 ms duration with no preparation delay. Idling the main looper past 2000 ms
 * therefore completes the current track and lets the repeat mode choose what plays next. setUp
 * reaches the player through its binder and gives it Audio160050's playlist without the live
 * stream, leaving two tracks at indexes 0 and 1.
 */
package com.JalroVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The player and the ringtone service, driven as the albums drive them. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private Application app;
	private AudioService player;
	private Playlist playlist;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// MediaInfo(2000, 0) means a duration of 2000 ms and a preparation delay of 0, for every
		// data source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// The service instance is reached through the binder that onBind returns, the way a bound
		// client would reach it.
		player = (AudioService) ((ServiceBinder) Robolectric.buildService(AudioService.class).create().get()
				.onBind(new Intent("com.JalroVik.audio.action.START"))).getService();
		playlist = new PlaylistExpander(app).setPath("Audio160050/playlist_630410_620729_160050")
				.setResources(app, R.array.Audio160050_track_files, R.array.Audio160050_track_titles,
						R.array.Audio160050_track_descriptions, R.array.Audio160050_track_types)
				.build();
		// the live stream is not served here
		playlist.getTracks().remove(2);
		player.setPlaylist(playlist);
		player.refresh();
	}

	private void send(final String action, final int index) {
		// Autoplay is reset to off before every command, so each command starts from the same
		// setting.
		player.setAutoPlay(false);
		// The tests pass -1 as the index with actions that take no track, such as pause, stop and
		// next.
		player.onStartCommand(new Intent(action).putExtra("com.JalroVik.extra.TRACK_INDEX", index), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects, in order, the STATE extra of each state-change broadcast, then clears them, so
	 * each call returns only the states since the previous call.
	 */
	private List<String> states() {
		final List<String> states = new ArrayList<String>();
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			if (sent.getAction().equals("com.JalroVik.broadcast.STATE_CHANGED"))
				states.add(sent.getStringExtra("com.JalroVik.extra.STATE"));
		shadowOf(app).clearBroadcastIntents();
		return states;
	}

	@Test
	public void playsPausesAndResumesAnAssetTrack() {
		send(player.getPlayAction(), 0);
		// A first play prepares the source and then plays it.
		assertEquals("[Preparing, Playing]", states().toString());
		assertEquals("Track 1", player.getNowPlayingText());
		assertEquals(2000, player.getDuration());
		assertNotNull(shadowOf(player).getLastForegroundNotification());

		send(player.getPauseAction(), -1);
		assertEquals("[Paused]", states().toString());
		assertEquals(PlayerState.Paused, playlist.getPlayerState());
		// Resuming from pause broadcasts only Playing, with no Preparing, unlike the first play.
		send(player.getPlayAction(), 0);
		assertEquals("[Playing]", states().toString());

		send(player.getStopAction(), -1);
		assertEquals("[Stopped]", states().toString());
		assertEquals(-1, player.getPosition());
	}

	@Test
	public void nextAndCompletionFollowTheRepeatMode() {
		send(player.getPlayAction(), 1);
		// Index 1 is the last of the two tracks. Next here leaves the index at 1 with the player
		// still playing.
		send(player.getNextAction(), -1);
		assertEquals(1, playlist.getCurrentIndex());
		assertTrue(player.isPlaying());

		player.setRepeatMode(RepeatMode.ONE_TRACK);
		// Discards the broadcasts so far, so the next check sees only those caused by the
		// completion.
		states();
		// 2100 ms passes the 2000 ms duration, so the track completes once. Under ONE_TRACK the
		// same index is prepared and played again.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		assertEquals("[Preparing, Playing]", states().toString());
		assertEquals(1, playlist.getCurrentIndex());

		player.setRepeatMode(RepeatMode.ALL_TRACKS);
		// A completion at index 1 wraps to index 0 under ALL_TRACKS.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals("Track 1", player.getNowPlayingText());

		player.setRepeatMode(RepeatMode.OFF);
		// From index 0 the completion moves on to 1. The following completion, at the last track
		// with repeat off, stops playback.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		assertEquals(1, playlist.getCurrentIndex());
		states();
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		assertEquals("[Stopped]", states().toString());
	}

	/**
	 * Starts the ringtone service for one item and returns the action of the last broadcast.
	 * Broadcasts are not cleared here, so the result is whatever was sent most recently, and a run
	 * that sends no broadcast at all makes sent.get throw.
	 */
	private String setRingtone(final AudioItem item) {
		final Intent intent = new Intent(app, SetRingtoneService.class)
				.putExtra("com.JalroVik.SetRingtoneService.AUDIO_ITEM", item)
				.putExtra("com.JalroVik.SetRingtoneService.AUDIO_FOLDER", "Audio160050")
				.putExtra("com.JalroVik.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
		Robolectric.buildService(SetRingtoneService.class, intent).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
		final List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void setsAnAssetAsTheNotificationSoundButNotALiveStream() {
		assertEquals("com.JalroVik.SetRingtoneService.RINGTONE_SET", setRingtone(playlist.getItem(0)));
		// The asset must also become the default notification sound, not only produce the success
		// broadcast.
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
		// A live-stream item ends in the ERROR broadcast instead.
		assertEquals("com.JalroVik.SetRingtoneService.ERROR",
				setRingtone(new AudioItem("http://localhost:8000/", "Live", "", PlayerType.STREAM)));
	}
}

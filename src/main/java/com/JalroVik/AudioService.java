package com.JalroVik;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the playlist an album hands it, one track at a time, with MediaPlayer. Albums bind to it
 * and send it the actions below; it reports back with the broadcasts their AudioServiceReceivers
 * read. While a track plays it stays in the foreground with a notification that opens the album.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
		AudioManager.OnAudioFocusChangeListener {
	private static final String ACTION = "com.JalroVik.audio.action.";
	private static final String BROADCAST = "com.JalroVik.broadcast.";
	private static final String EXTRA = "com.JalroVik.extra.";
	private static final int NOTIFICATION_ID = 1;

	private MediaPlayer mediaPlayer;
	private Playlist playlist;
	private AudioItem currentItem;
	private PlayerState state = PlayerState.Stopped;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private String notificationTarget;
	private boolean autoPlay;

	@Override
	public IBinder onBind(final Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		final String action = intent == null ? null : intent.getAction();
		if (getPlayAction().equals(action))
			play(intent.getIntExtra(EXTRA + "TRACK_INDEX", -1));
		else if (getPauseAction().equals(action))
			pause();
		else if (getStopAction().equals(action))
			stop();
		else if (getNextAction().equals(action)) {
			if ((playlist != null) && playlist.advance(AdvanceReason.MANUAL))
				play(playlist.getCurrentIndex());
		}
		else if (getPreviousAction().equals(action)) {
			if ((playlist != null) && playlist.previous())
				play(playlist.getCurrentIndex());
		}
		return START_NOT_STICKY;
	}

	public String getPlayAction() {
		return ACTION + "PLAY";
	}

	public String getPauseAction() {
		return ACTION + "PAUSE";
	}

	public String getStopAction() {
		return ACTION + "STOP";
	}

	public String getNextAction() {
		return ACTION + "NEXT";
	}

	public String getPreviousAction() {
		return ACTION + "PREVIOUS";
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * The service plays this list from now on; refresh applies it.
	 */
	public void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Applies the playlist just set: while no track is loaded, its current track becomes the
	 * service's. Playback does not start.
	 */
	public void refresh() {
		if ((playlist != null) && !hasTrack() && (state != PlayerState.Preparing)) {
			currentItem = playlist.getCurrentItem();
			broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT",
					getNowPlayingText()));
		}
	}

	/**
	 * The class name of the album that the notification opens.
	 */
	public void setMode(final String notificationTarget) {
		this.notificationTarget = notificationTarget;
	}

	/**
	 * While set, the service resumes by itself when it gets the audio focus back after a short
	 * loss. The albums clear it before an explicit play, pause or stop, so that a pending resume
	 * does not undo it.
	 */
	public void setAutoPlay(final boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public PlayerState getState() {
		return state;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/**
	 * The current track's title, or "" when there is none.
	 */
	public String getNowPlayingText() {
		return currentItem == null ? "" : currentItem.getTitle();
	}

	/**
	 * A track is loaded, so that its duration and position are known.
	 */
	public boolean hasTrack() {
		return (state == PlayerState.Playing) || (state == PlayerState.Paused);
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	/**
	 * Nothing is loaded or playing.
	 */
	public boolean isIdle() {
		return state == PlayerState.Stopped;
	}

	/**
	 * The loaded track comes from the network, not from the app.
	 */
	public boolean isStreaming() {
		return hasTrack() && !currentItem.isAsset();
	}

	/**
	 * In milliseconds, or -1 when no track is loaded.
	 */
	public int getDuration() {
		return hasTrack() ? mediaPlayer.getDuration() : -1;
	}

	/**
	 * In milliseconds, or -1 when no track is loaded.
	 */
	public int getPosition() {
		return hasTrack() ? mediaPlayer.getCurrentPosition() : -1;
	}

	public void seekTo(final int position) {
		if (hasTrack())
			mediaPlayer.seekTo(position);
	}

	public RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : repeatMode;
	}

	public void setRepeatMode(final RepeatMode mode) {
		repeatMode = mode;
		if (playlist != null)
			playlist.setRepeatMode(mode);
	}

	public PlayOrder getPlayOrder() {
		return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	/**
	 * Plays the track at the index from its start, or resumes it when it is the paused track. An
	 * index of -1 resumes the paused track or plays the playlist's current one.
	 */
	private void play(int index) {
		if (playlist == null)
			return;
		if (index == -1)
			index = Math.max(playlist.getCurrentIndex(), 0);
		final AudioItem item = playlist.getItem(index);
		if (item == null)
			return;
		playlist.setCurrentIndex(index);
		if ((state == PlayerState.Paused) && item.isSameAs(currentItem)) {
			start();
			return;
		}
		currentItem = item;
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
		}
		mediaPlayer.reset();
		try {
			if (item.isAsset()) {
				final AssetFileDescriptor asset = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
				try {
					mediaPlayer.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
				} finally {
					asset.close();
				}
			} else {
				mediaPlayer.setDataSource(item.getUri());
			}
			setState(PlayerState.Preparing);
			broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
			broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT",
					getNowPlayingText()));
			mediaPlayer.prepareAsync();
		} catch (IOException | RuntimeException e) {
			fail(e.toString());
		}
	}

	private void start() {
		((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		mediaPlayer.start();
		setState(PlayerState.Playing);
		final String owner = playlist.getOwner() != null ? playlist.getOwner() : notificationTarget;
		final Intent open = owner != null ? new Intent().setClassName(this, owner)
				: getPackageManager().getLaunchIntentForPackage(getPackageName());
		startForeground(NOTIFICATION_ID, new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher_icon).setContentTitle(getString(R.string.app_name))
				.setContentText(getNowPlayingText()).setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
				.getNotification());
	}

	private void pause() {
		if (state == PlayerState.Playing) {
			mediaPlayer.pause();
			setState(PlayerState.Paused);
			stopForeground(false);
		}
	}

	private void stop() {
		if (hasTrack() || (state == PlayerState.Preparing))
			mediaPlayer.reset();
		((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
		stopForeground(true);
		setState(PlayerState.Stopped);
	}

	private void fail(final String message) {
		stop();
		broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
	}

	private void setState(final PlayerState newState) {
		state = newState;
		if (playlist != null)
			playlist.setPlayerState(newState);
		broadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name()));
	}

	private void broadcast(final Intent intent) {
		sendBroadcast(intent.addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName()));
	}

	@Override
	public void onPrepared(final MediaPlayer player) {
		start();
	}

	/**
	 * Goes on with the next track as the playlist's order and repeat mode say, or stops after the
	 * last.
	 */
	@Override
	public void onCompletion(final MediaPlayer player) {
		if ((playlist != null) && playlist.advance(AdvanceReason.AUTOMATIC))
			play(playlist.getCurrentIndex());
		else
			stop();
	}

	@Override
	public boolean onError(final MediaPlayer player, final int what, final int extra) {
		fail("MediaPlayer error " + what + " (" + extra + ")");
		return true;
	}

	@Override
	public void onSeekComplete(final MediaPlayer player) {
		broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", getPosition()));
	}

	@Override
	public void onAudioFocusChange(final int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			if (autoPlay && (state == PlayerState.Paused))
				start();
			autoPlay = false;
		} else if (state == PlayerState.Playing) {
			pause();
			autoPlay = focusChange != AudioManager.AUDIOFOCUS_LOSS;
		}
	}
}

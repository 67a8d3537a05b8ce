/*
 * Runs every test once for each album name, driving the app under Robolectric the way a user
 * would. open() taps the album's row in the launcher and builds the activity it starts; the tests
 * then click views, menus and context menus and check both the screen and the shared AudioService.
 * setUp creates the player and cache services once per test and registers their binders, so the
 * app's binds reach these same instances. It also starts a local stream server on port 8000 over
 * the album's asset folder and gives the shadow metadata retriever tags for track1.ogg.
 * Robolectric neither delivers started-service intents nor runs other loopers on its own, so
 * settle() pumps every looper and hands each intent to a service by hand, and await() repeats
 * settle() for work that finishes on background threads.
 */
package com.JalroVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The album screens' jobs, each started from the launcher as a user would. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AlbumTest {
	/**
	 * The name pattern labels each run with its album string. Names must keep the form
	 * Audio1600NN, because open() turns the digits from index 9 onward into the launcher row.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> albums() {
		return Arrays.asList(new Object[][] { { "Audio160050" }, { "Audio160051" }, { "Audio160054" }, { "Audio160055" }, { "Audio160056" }, { "Audio160057" }, { "Audio160059" }, { "Audio160061" }, { "Audio160062" }, { "Audio160063" }, { "Audio160065" }, { "Audio160069" }, { "Audio160073" }, { "Audio160075" }, { "Audio160052" }, { "Audio160053" }, { "Audio160058" }, { "Audio160060" }, { "Audio160064" }, { "Audio160066" }, { "Audio160067" }, { "Audio160068" }, { "Audio160070" }, { "Audio160071" }, { "Audio160072" }, { "Audio160074" }, { "Audio160076" }, { "Audio160077" } });
	}

	private final String album;
	private Application app;
	private AudioService player;
	private AudioCacheService cache;
	private ShoutcastServer server;
	/**
	 * Kept so leave() can take the activity that open() built through pause, stop and destroy.
	 */
	private ActivityController<? extends Activity> controller;
	private Activity activity;

	public AlbumTest(final String album) {
		this.album = album;
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Every media source reports a 3000 ms duration and no preparation delay. That is why
		// tappingATrackPlaysIt expects a seek bar maximum of 3000 and a total time of 0:03.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		player = Robolectric.buildService(AudioService.class).create().get();
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		// A bind with an intent equal to this one returns the player built above instead of a new
		// service. The cache service is registered the same way, with no action.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.JalroVik.audio.action.START", null, app, AudioService.class),
				new ComponentName(app, AudioService.class), player.onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(null));
		server = new ShoutcastServer(new File("src/main/assets/" + album), 8000);
		server.start();
		// The asset tags, as the media framework would read them from track1.ogg
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		final DataSource source;
		try (AssetFileDescriptor track1 = app.getAssets().openFd(album + "/track1.ogg")) {
			source = DataSource.toDataSource("asset@" + track1.getStartOffset());
		}
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "JalroVik");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the loopers and the intents the app sent to its services until nothing is left. */
	private void settle() throws Exception {
		// Each round idles every looper and then the main one again, then delivers at most one
		// pending started-service intent with the round as its startId. It returns once no intent
		// is left, and after 100 rounds it stops without failing.
		for (int round = 0; round < 100; round++) {
			for (Looper looper : ShadowLooper.getAllLoopers())
				shadowOf(looper).idle();
			shadowOf(Looper.getMainLooper()).idle();
			final Intent sent = shadowOf(app).getNextStartedService();
			if (sent == null)
				return;
			final String name = sent.getComponent().getClassName();
			// Robolectric also lists the bind of the cache service as a start
			if (name.equals(AudioCacheService.class.getName()) && (sent.getAction() == null))
				continue;
			// Player and cache intents go to the shared instances, so their state carries across
			// deliveries. Any other service, such as the album's playlist manager, is built fresh
			// from its intent each time.
			final Service service = name.equals(AudioService.class.getName()) ? player
					: name.equals(AudioCacheService.class.getName()) ? cache
					: Robolectric.buildService(Class.forName(name).asSubclass(Service.class), sent).create().get();
			service.onStartCommand(sent, 0, round);
		}
	}

	/** Settles until the condition holds, for work done on other threads. */
	private void await(final BooleanSupplier condition) throws Exception {
		// Up to 300 tries, each a 10 ms sleep plus a settle. The final assert fails the test if
		// the condition never held.
		for (int tries = 0; tries < 300 && !condition.getAsBoolean(); tries++) {
			Thread.sleep(10);
			settle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Taps the album in the launcher and starts the activity the launcher asks for. */
	private void open() throws Exception {
		final Activity000 launcher = Robolectric.buildActivity(Activity000.class).setup().get();
		// The row is the name's last two digits minus 50: Audio160050 gives row 0 and Audio160077
		// gives row 27.
		shadowOf(launcher.getListView()).performItemClick(Integer.parseInt(album.substring(9)) - 50);
		shadowOf(Looper.getMainLooper()).idle();
		final Intent intent = shadowOf(launcher).getNextStartedActivity();
		// The launcher's own intent is passed so the activity sees the same extras, and setup()
		// takes it through create, start and resume.
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		activity = controller.get();
		settle();
	}

	private void leave() throws Exception {
		// Settling after destroy lets service work started by the teardown finish before the next
		// open().
		controller.pause().stop().destroy();
		settle();
	}

	private ListView list() {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private String text(final int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(final int id) throws Exception {
		activity.findViewById(id).performClick();
		settle();
	}

	private void menu(final int id) throws Exception {
		shadowOf(activity).clickMenuItem(id);
		settle();
	}

	/** Long-presses a track and picks the context-menu entry of the group. */
	private void contextMenu(final int position, final int group) throws Exception {
		final ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		// The menu info carries the row view and uses the position as both position and id.
		activity.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(list().getChildAt(position), position, position));
		// Every item in the group is selected. In these tests group 6 opens track info and group 4
		// shares.
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getGroupId() == group)
				activity.onContextItemSelected(menu.getItem(i));
		settle();
	}

	/** Watches the elapsed time for two seconds. */
	private boolean timeBlinks() {
		final View time = activity.findViewById(R.id.time_current);
		boolean hidden = false, shown = false;
		// Four steps of 500 ms of main-looper time cover two seconds. The result is true only if
		// the label was seen both visible and not visible, so a label that stays in either state
		// gives false.
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			hidden |= time.getVisibility() != View.VISIBLE;
			shown |= time.getVisibility() == View.VISIBLE;
		}
		return hidden && shown;
	}

	private int shownIcon(final int id) {
		// Icons are compared by the resource id the drawable was created from.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String sharedText() {
		// Each call consumes the next started activity, so calls have to follow the shares in
		// order.
		return shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void opensWithItsTitleUpAndItsTracks() throws Exception {
		// a saved playlist that cannot be read, loaded while no screen is open
		final String file = album + "_playlist.json";
		// Written under the same name the manager is then told to load.
		try (FileOutputStream out = app.openFileOutput(file, Context.MODE_PRIVATE)) {
			out.write("not json".getBytes("UTF-8"));
		}
		// The LOAD intent for this album's own manager class is delivered by settle before any
		// screen exists.
		app.startService(new Intent("com.JalroVik." + album + ".PlaylistManager.action.LOAD", null, app,
				Class.forName("com.JalroVik." + album + "_PlaylistManager")).putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", file));
		settle();
		// another playlist paused in the player, which a fresh start replaces unless the album's rule keeps it
		final Playlist other = new PlaylistExpander(app).setPath("Audio160050/other").setResources(app, R.array.Audio160050_track_files,
				R.array.Audio160050_track_titles, R.array.Audio160050_track_descriptions, R.array.Audio160050_track_types).build();
		player.setPlaylist(other);
		// Index 1 of the other playlist is played and then paused, so the player is busy with a
		// foreign playlist when the album opens.
		player.onStartCommand(new Intent(player.getPlayAction()).putExtra("com.JalroVik.extra.TRACK_INDEX", 1), 0, 1);
		settle();
		player.onStartCommand(new Intent(player.getPauseAction()), 0, 2);
		settle();
		open();
		// For the seven listed albums, the paused playlist must still be the player's after
		// opening. For every other album it must have been replaced.
		assertEquals(Arrays.asList("Audio160061", "Audio160069", "Audio160070", "Audio160071", "Audio160072", "Audio160073", "Audio160074").contains(album), player.getPlaylist() == other);
		assertEquals(album, activity.getTitle().toString());
		final ActionBar bar = ((SherlockListActivity) activity).getSupportActionBar();
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// Three rows, with row 0 as Track 1 and row 2 as the live stream, show that the unreadable
		// saved file did not leave the list empty.
		assertEquals(3, list().getAdapter().getCount());
		assertEquals("Track 1", ((TextView) list().getChildAt(0).findViewById(R.id.row_title)).getText().toString());
		assertEquals("Live stream", ((TextView) list().getChildAt(2).findViewById(R.id.row_title)).getText().toString());
		// expanded by the playlist manager from the arrays, then saved
		assertTrue(new File(app.getFilesDir(), album + "_playlist.json").exists());
	}

	@Test
	public void tappingATrackPlaysIt() throws Exception {
		open();
		// Row 1 is Track 2.
		shadowOf(list()).performItemClick(1);
		settle();
		assertEquals("Track 2", player.getNowPlayingText());
		assertEquals("Track 2", text(R.id.track_title));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
		final SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		assertEquals(3000, seekBar.getMax());
		assertEquals("0:03", text(R.id.time_total));
		// After 1500 ms of playback the seek bar, counted in milliseconds, is at 1000 or more. The
		// label truncates to whole seconds: 1500 / 1000 = 1, shown as 0:01.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertTrue(seekBar.getProgress() >= 1000);
		assertEquals("0:01", text(R.id.time_current));
	}

	@Test
	public void theControlsDriveThePlayer() throws Exception {
		open();
		shadowOf(list()).performItemClick(0);
		settle();
		click(R.id.pause);
		assertEquals(PlayerState.Paused, player.getState());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
		// the elapsed time blinks while paused and shows steadily while playing
		assertTrue(timeBlinks());
		click(R.id.play);
		assertEquals(PlayerState.Playing, player.getState());
		assertFalse(timeBlinks());
		click(R.id.next);
		assertEquals("Track 2", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Track 1", text(R.id.track_title));
		final SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		// Called with fromUser true, as a drag would be, at 2000 ms of the 3000 ms track.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
		settle();
		assertTrue(player.getPosition() >= 2000);
		click(R.id.stop);
		assertEquals(PlayerState.Stopped, player.getState());
		assertEquals("", text(R.id.track_title));
		shadowOf(list()).performItemClick(0);
		settle();
		// After row 0 is restarted, the options-menu stop must reach the same Stopped state as the
		// button.
		menu(R.id.stop);
		assertEquals(PlayerState.Stopped, player.getState());
	}

	@Test
	public void shuffleAndRepeatSwitchAndAreKept() throws Exception {
		open();
		assertEquals(R.drawable.ic_indicator_shuffle_off, shownIcon(R.id.indicator_shuffle));
		click(R.id.indicator_shuffle_box);
		assertEquals(R.drawable.ic_indicator_shuffle_on, shownIcon(R.id.indicator_shuffle));
		assertEquals(PlayOrder.SHUFFLE, player.getPlayOrder());
		// One tap on the repeat box shows repeat one; the menu then sets repeat all directly.
		click(R.id.indicator_repeat_box);
		assertEquals(R.drawable.ic_indicator_repeat_one, shownIcon(R.id.indicator_repeat));
		menu(R.id.repeat_mode_all);
		assertEquals(R.drawable.ic_indicator_repeat_all, shownIcon(R.id.indicator_repeat));
		assertEquals(RepeatMode.ALL_TRACKS, player.getRepeatMode());
		// After leave and open the icons must come back, so both modes have to outlast the
		// activity.
		leave();
		open();
		assertEquals(R.drawable.ic_indicator_shuffle_on, shownIcon(R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_all, shownIcon(R.id.indicator_repeat));
		menu(R.id.shuffle_mode_off);
		assertEquals(R.drawable.ic_indicator_shuffle_off, shownIcon(R.id.indicator_shuffle));
	}

	private View infoDialog() {
		final Dialog dialog = shadowOf(activity).getDialogById(2);
		// Null unless dialog 2 exists and is showing. Field lookups go through its scroll view.
		return dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.scrollview) : null;
	}

	private String info(final int id) {
		final TextView view = (TextView) infoDialog().findViewById(id);
		// A hidden field gives null, so null means the field is not shown rather than empty.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void trackInfoShowsTheTagsOrTheStreamStatus() throws Exception {
		open();
		// Row 0 is a file track, and its tags come from the retriever data added in setUp. await
		// is needed because the lookup finishes off the main thread.
		contextMenu(0, 6);
		await(() -> infoDialog() != null);
		assertEquals("Track 1", info(R.id.title_text));
		assertEquals("JalroVik", info(R.id.artist_text));
		assertEquals("2016", info(R.id.year_text));
		assertEquals(album + ", first track", info(R.id.description_text));
		// Robolectric prepares a dialog only when it is first made, so each look starts afresh
		leave();
		open();
		contextMenu(2, 6);
		// The stream status can arrive after the dialog opens, so the wait also requires the
		// status field to be visible.
		await(() -> infoDialog() != null && info(R.id.shoutcast_text) != null);
		assertTrue(info(R.id.shoutcast_text).contains(app.getString(R.string.metadata_status_online)));
		assertTrue(info(R.id.shoutcast_text).contains(app.getString(R.string.metadata_bitrate, 64)));
		// the listeners line gives the server's own current and unique counts
		try (Scanner page = new Scanner(new URL("http://localhost:8000/7.html").openStream()).useDelimiter("(<[^>]*>)+")) {
			final String[] status = page.next().split(",");
			assertTrue(info(R.id.shoutcast_text), info(R.id.shoutcast_text).contains(app.getString(R.string.metadata_current_listeners, Integer.valueOf(status[0]), Integer.valueOf(status[4]))));
		}

		// no server: only what the playlist knows
		leave();
		// With the server down the stream lookup fails. The dialog still opens, with only the
		// title from the playlist and the status field hidden.
		server.stop();
		open();
		contextMenu(2, 6);
		await(() -> infoDialog() != null);
		assertEquals("Live stream", info(R.id.title_text));
		assertEquals(null, info(R.id.shoutcast_text));
	}

	@Test
	public void shareSendsWhatIsPlaying() throws Exception {
		open();
		shadowOf(list()).performItemClick(0);
		settle();
		final String listening = app.getString(R.string.listening_to, "Track 1");
		menu(R.id.share);
		assertEquals(listening, sharedText());
		// Row 2 is the live stream. Its share text is its title, a space and the stream address.
		contextMenu(2, 4);
		// the item's own text, then the address
		assertEquals(app.getString(R.string.listening_to, "Live stream http://localhost:8000/"), sharedText());
		// the action provider of the options menu is given the same text
		((SherlockListActivity) activity).supportInvalidateOptionsMenu();
		settle();
		// ActivityChooserModel's get and getIntent are not public, so they are reached by
		// reflection. The model for share_history.xml holds the provider's intent, which must
		// still name Track 1, the playing track, and not the stream shared from the context menu.
		final Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		final Method get = model.getDeclaredMethod("get", Context.class, String.class);
		get.setAccessible(true);
		final Method intent = model.getDeclaredMethod("getIntent");
		intent.setAccessible(true);
		assertEquals(listening, ((Intent) intent.invoke(get.invoke(null, activity, "share_history.xml"))).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutUpRefreshAndComingBack() throws Exception {
		open();
		menu(R.id.about);
		// Dialog 0 is the one the About item opens.
		final Dialog about = shadowOf(activity).getDialogById(0);
		assertTrue(about.isShowing());
		assertEquals("Version 4.6.2", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
		about.dismiss();

		menu(R.id.refresh);
		assertEquals(3, list().getAdapter().getCount());
		// After a refresh, the manager's preferences for this album record SAVED as the status.
		assertEquals(PlaylistStatus.SAVED.name(), app.getSharedPreferences("com.JalroVik." + album + ".PlaylistManager", 0).getString("STATUS", null));

		shadowOf(list()).performItemClick(1);
		settle();
		leave();
		open();
		// some albums start over from the first track when the player is busy as they open
		final int current = player.getPlaylist().getCurrentIndex();
		// The row at the player's current index, whichever it is, must show Playing.
		assertEquals("Playing", ((TextView) list().getChildAt(current).findViewById(R.id.row_state)).getText().toString());
		assertEquals(player.getNowPlayingText(), text(R.id.track_title));

		// Home navigates up to the launcher and finishes this screen.
		menu(android.R.id.home);
		assertEquals(Activity000.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}

/*
 * Drives the audio cache service through its start commands and runs the worker service it starts,
 * so each test covers the intent hand-off, the worker's job, and the cache's state and broadcasts.
 * A local HTTP server on a free port serves a.ogg as 64 KiB of zeros. Any other path gets the
 * server's default not-found reply, which is how the error case is made. The shared downloader
 * field works as a switch: while it is null nothing is cancelled, and once a test sets it, send()
 * swaps in the real worker so the server handler can cancel it mid-transfer.
 */
package com.JalroVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The cache service's jobs, through the intents the albums send, with files from a local server. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
	/**
	 * Prefix for the cache's actions; each test appends the job name, such as DOWNLOAD, DELETE or
	 * SAVE_CACHE.
	 */
	private static final String ACTION = "com.JalroVik.AudioCache.action.";
	private Application app;
	private HttpServer server;
	private String base;
	private FileDownloader downloader;
	private AudioCacheService cache;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, which is read back into base after start.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/a.ogg", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/ogg");
			// A response length of 0 makes the server send the body chunked, so the client reads
			// until the stream closes instead of knowing the size ahead.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				// 64 writes of 1024 zero bytes make the 65536-byte file that the first test
				// checks.
				for (int i = 0; i < 64; i++) {
					out.write(new byte[1024]);
					out.flush();
					// the second request for a.ogg is cancelled while it downloads
					if ((i == 8) && (downloader != null))
						downloader.onStartCommand(new Intent("com.JalroVik.FileDownloader.action.CANCEL")
								.putExtra("com.JalroVik.extra.FROM_URI", base + "/a.ogg"), 0, 9);
				}
			}
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
		// The service is only created, never started: the tests call onStartCommand themselves so
		// each job runs when the test says.
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Background loopers are drained first and then the main looper again, because work finished
	 * off the main thread may post its results there.
	 */
	private static void idle() {
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends the cache service an intent, then runs the worker service it starts. */
	private <T extends Service> T send(final Intent intent, final Class<T> worker) {
		// Uses startId 1 on every call. The cache must start a worker here, or
		// getNextStartedService returns null and the next line fails.
		cache.onStartCommand(intent, 0, 1);
		final Intent work = shadowOf(app).getNextStartedService();
		assertEquals(worker.getName(), work.getComponent().getClassName());
		final T service = Robolectric.buildService(worker, work).create().get();
		// The swap happens only when a test has already set downloader, so the cancel in the
		// server handler reaches the worker that is actually downloading. Otherwise downloader
		// stays null and downloads run to the end.
		if (service instanceof FileDownloader && (downloader != null))
			downloader = (FileDownloader) service;
		service.onStartCommand(work, 0, 1);
		idle();
		return service;
	}

	private Intent download(final String uri) {
		return new Intent(ACTION + "DOWNLOAD").putExtra("com.JalroVik.extra.FROM_URI", uri);
	}

	/**
	 * Returns the action suffixes broadcast since the last call. substring(34) drops the
	 * 34-character prefix, so com.JalroVik.AudioCache.broadcast.DOWNLOADED becomes DOWNLOADED, and
	 * clearing limits each call to new broadcasts.
	 */
	private List<String> broadcasts() {
		final List<String> actions = new ArrayList<String>();
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			if (sent.getAction().startsWith("com.JalroVik.AudioCache.broadcast."))
				actions.add(sent.getAction().substring(34));
		shadowOf(app).clearBroadcastIntents();
		return actions;
	}

	@Test
	public void downloadsAFileIntoTheCacheAndDeletesIt() throws Exception {
		final String uri = base + "/a.ogg";
		send(download(uri), FileDownloader.class);
		final File file = new File(cache.getFilePath(uri));
		// 64 * 1024 = 65536, the exact count the handler wrote, so a download cut short would fail
		// here.
		assertEquals(64 * 1024, file.length());
		assertTrue(cache.isCached(uri));
		assertEquals(CacheState.DOWNLOADED, cache.getStatus(uri));
		assertTrue(broadcasts().contains("DOWNLOADED"));

		cache.onStartCommand(new Intent(ACTION + "DELETE").putExtra("com.JalroVik.extra.FROM_URI", uri), 0, 2);
		// The delete is not finished when onStartCommand returns, so this loop polls up to 200
		// times at 10 ms, about two seconds, draining the loopers each time.
		for (int tries = 0; tries < 200 && cache.isCached(uri); tries++) {
			Thread.sleep(10);
			idle();
		}
		assertFalse(file.exists());
		assertFalse(cache.isCached(uri));
		assertEquals(CacheState.READY, cache.getStatus(uri));
		assertTrue(broadcasts().contains("DELETED"));
	}

	@Test
	public void aCancelledOrFailedDownloadLeavesNothingCached() {
		// Any non-null value arms the cancel; send() replaces this placeholder with the worker it
		// builds.
		downloader = new FileDownloader();
		final String uri = base + "/a.ogg";
		send(download(uri), FileDownloader.class);
		assertEquals(CacheState.CANCELLED, cache.getStatus(uri));
		assertFalse(cache.isCached(uri));
		assertFalse(new File(cache.getFilePath(uri)).exists());

		// No context is registered for this path, so the server answers not found and the download
		// ends in ERROR.
		final String missing = base + "/missing.ogg";
		send(download(missing), FileDownloader.class);
		assertEquals(CacheState.ERROR, cache.getStatus(missing));
		assertFalse(cache.isCached(missing));
		assertTrue(broadcasts().contains("ERROR"));
	}

	@Test
	public void savesTheCacheAndLoadsItBack() {
		// State is set directly rather than through a download, so the save needs no server.
		cache.setStatus("http://h/x.ogg", CacheState.DOWNLOADED);
		cache.setCached("http://h/x.ogg", true);
		send(new Intent(ACTION + "SAVE_CACHE").putExtra("com.JalroVik.extra.FILENAME", "Audio160050_cache.dat"),
				AudioCacheSaver.class);
		assertTrue(broadcasts().contains("SAVED"));

		// A new service instance must not know the item, which shows that the later state comes
		// from the saved file and not from the old instance.
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		assertFalse(cache.isItemKnown("http://h/x.ogg"));
		send(new Intent(ACTION + "LOAD_CACHE").putExtra("com.JalroVik.extra.FILENAME", "Audio160050_cache.dat"),
				AudioCacheLoader.class);
		assertTrue(broadcasts().contains("LOADED"));
		assertTrue(cache.isCached("http://h/x.ogg"));
		assertEquals(CacheState.DOWNLOADED, cache.getStatus("http://h/x.ogg"));
	}
}

/*
 * Tests three track-info tasks under Robolectric, each handing its result to a listener that
 * appends to one shared list. The metadata tasks read tags that the test registers with the shadow
 * media retriever. The HTTP task reads a status page, either from a running stream server or from
 * a server that returns a non-status page and then a 404. After each start, await waits until the
 * expected number of deliveries has arrived.
 */
package com.JalroVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The track-info tasks of the albums' info dialog, on their inputs, delivering to their listeners. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	/**
	 * Every listener in these tests appends here, so each test reads its results in arrival order
	 * and clears the list between runs.
	 */
	private final List<Object> delivered = new ArrayList<Object>();

	/**
	 * Puts a status result and an error code into the same list, so the error test can check the
	 * code and then the info that follows it.
	 */
	private final TrackLoadListener streamListener = new TrackLoadListener() {
		@Override
		public void onTrackLoaded(final StreamInfo info) {
			delivered.add(info);
		}

		@Override
		public void onError(final String url, final int code) {
			delivered.add(code);
		}
	};

	/**
	 * Polls up to 500 times at 10 ms, about five seconds in all. Each round idles the main looper
	 * so results posted to the main thread reach the listener. The test then requires exactly
	 * count deliveries and returns the first.
	 */
	private Object await(final int count) throws InterruptedException {
		for (int tries = 0; tries < 500 && delivered.size() < count; tries++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, delivered.size());
		return delivered.get(0);
	}

	@Test
	public void readsTheTagsOfAnAssetAndOfARemoteFile() throws Exception {
		final AssetFileDescriptor asset = RuntimeEnvironment.getApplication().getAssets().openFd("Audio160050/track1.ogg");
		// Registers the tags under a DataSource built from the asset's descriptor, offset and
		// length, which the task's lookup has to match.
		final DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "JalroVik");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
		new MetadataLoadTask(delivered::add).execute(asset);
		final TrackMetadata tags = (TrackMetadata) await(1);
		assertEquals("JalroVik", tags.getArtist());
		assertEquals("2016", tags.getYear());

		// Without clearing, await(1) would fail, because the asset's result would still be in the
		// list.
		delivered.clear();
		final String url = "http://localhost:8000/track2.ogg";
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<String, String>()),
				MediaMetadataRetriever.METADATA_KEY_ALBUM, "Audio160050");
		new StreamInfoTask(delivered::add).execute(url);
		assertEquals("Audio160050", ((TrackMetadata) await(1)).getAlbum());
	}

	@Test
	public void readsTheStatusOfTheRunningStreamServer() throws Exception {
		// Port 0 lets the system choose a free port, which getPort then reports.
		final ShoutcastServer server = new ShoutcastServer(new File("src/main/assets/Audio160050"), 0);
		server.start();
		final String stream = "http://localhost:" + server.getPort() + "/";
		// Reading from the open stream keeps one listener connected, so the status page shows 1
		// current and 1 unique listener. It also shows the first sorted track, track1, without its
		// extension.
		try (InputStream listener = new URL(stream).openStream()) {
			listener.read(new byte[1024]);
			new HttpInfoTask(streamListener).execute(stream);
			final StreamInfo info = (StreamInfo) await(1);
			assertEquals(1, info.getCurrentListeners());
			assertEquals(1, info.getStreamStatus());
			assertEquals(1, info.getUniqueListeners());
			assertEquals(64, info.getBitrate());
			assertEquals("track1", info.getSongTitle());
		} finally {
			server.stop();
		}
	}

	@Test
	public void anUnreadableOrMissingStatusPageGivesErrorCodesAndNoInfo() throws Exception {
		// Held in a one-element array so the handler lambda can count requests: the first request
		// gets 200 with a non-status page, and later ones get 404.
		final int[] requests = new int[1];
		final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			final byte[] page = "<html><body>Not a stream server</body></html>".getBytes();
			exchange.sendResponseHeaders(requests[0]++ == 0 ? 200 : 404, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		final String stream = "http://localhost:" + server.getAddress().getPort() + "/";
		try {
			new HttpInfoTask(streamListener).execute(stream);
			// Each failure delivers its code first and then the shared empty StreamInfo.
			assertEquals(-3, await(2));
			assertSame(StreamInfo.empty(), delivered.get(1));
			delivered.clear();
			new HttpInfoTask(streamListener).execute(stream);
			assertEquals(-1, await(2));
			assertSame(StreamInfo.empty(), delivered.get(1));
		} finally {
			server.stop(0);
		}
	}
}

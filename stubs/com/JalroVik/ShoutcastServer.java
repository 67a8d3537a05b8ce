// Stand-in for a Shoutcast v1 server (not part of the app), for the live-stream tracks.
package com.JalroVik;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for a Shoutcast v1 server, for the albums' live-stream tracks. It is not part of the
 * app. It streams the Ogg audio files of a folder one after another, round and round, at a fixed
 * bitrate on "/", serves each of them as a file on "/name", and answers "/7.html" from its own
 * state: "current listeners,stream status,peak listeners,max listeners,unique listeners,bitrate,
 * song". Start it with: java -cp target/classes com.JalroVik.ShoutcastServer FOLDER [PORT]
 * (the port is 8000 by default).
 */
public final class ShoutcastServer {
	private static final int BITRATE = 64;
	private static final int MAX_LISTENERS = 32;

	private final File folder;
	private final File[] tracks;
	private final HttpServer server;
	// Connected listeners by address, and the most there have been at once
	private final Map<String, Integer> listeners = new HashMap<String, Integer>();
	private int currentListeners;
	private int peakListeners;
	private volatile String song;

	public ShoutcastServer(final File folder, final int port) throws IOException {
		this.folder = folder;
		tracks = folder.listFiles(File::isFile);
		Arrays.sort(tracks);
		song = tracks.length > 0 ? title(tracks[0]) : "";
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
	}

	public static void main(final String[] args) throws IOException {
		final ShoutcastServer server = new ShoutcastServer(new File(args[0]),
				args.length > 1 ? Integer.parseInt(args[1]) : 8000);
		server.start();
		System.out.println("Streaming " + args[0] + " on http://localhost:" + server.getPort() + "/");
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		((ExecutorService) server.getExecutor()).shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(final HttpExchange exchange) throws IOException {
		final String path = exchange.getRequestURI().getPath();
		try {
			if (path.equals("/7.html")) {
				final byte[] page = statusPage().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/html");
				exchange.sendResponseHeaders(200, page.length);
				exchange.getResponseBody().write(page);
			} else if (path.equals("/")) {
				stream(exchange);
			} else {
				final File file = new File(folder, path.substring(1));
				if (!Arrays.asList(tracks).contains(file)) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.getResponseHeaders().set("Content-Type", "audio/ogg");
					exchange.sendResponseHeaders(200, file.length());
					Files.copy(file.toPath(), exchange.getResponseBody());
				}
			}
		} finally {
			exchange.close();
		}
	}

	private static String title(final File track) {
		return track.getName().replaceFirst("\\.[^.]*$", "");
	}

	private synchronized String statusPage() {
		return "<html><body>" + currentListeners + "," + (tracks.length > 0 ? 1 : 0) + "," + peakListeners + ","
				+ MAX_LISTENERS + "," + listeners.size() + "," + BITRATE + "," + song + "</body></html>";
	}

	private synchronized void listen(final String address, final int change) {
		currentListeners += change;
		peakListeners = Math.max(peakListeners, currentListeners);
		final int count = listeners.getOrDefault(address, 0) + change;
		if (count > 0)
			listeners.put(address, count);
		else
			listeners.remove(address);
	}

	/**
	 * Sends the tracks at BITRATE kbit/s until the listener goes away.
	 */
	private void stream(final HttpExchange exchange) throws IOException {
		final String address = exchange.getRemoteAddress().getAddress().getHostAddress();
		exchange.getResponseHeaders().set("Content-Type", "audio/ogg");
		exchange.getResponseHeaders().set("icy-name", "JalroVik");
		exchange.getResponseHeaders().set("icy-br", Integer.toString(BITRATE));
		exchange.sendResponseHeaders(200, 0);
		listen(address, 1);
		final OutputStream out = exchange.getResponseBody();
		final byte[] buffer = new byte[BITRATE * 1000 / 8 / 10];
		try {
			for (int next = 0; tracks.length > 0; next = (next + 1) % tracks.length) {
				song = title(tracks[next]);
				try (InputStream in = Files.newInputStream(tracks[next].toPath())) {
					for (int read; (read = in.read(buffer)) != -1;) {
						out.write(buffer, 0, read);
						out.flush();
						Thread.sleep(100);
					}
				}
			}
		} catch (IOException | InterruptedException e) {
			// the listener left, or the server stops
		} finally {
			listen(address, -1);
		}
	}
}

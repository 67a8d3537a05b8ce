package com.JalroVik;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.ConnectException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Reads the Shoutcast status page, /7.html, of the server a live stream comes from. Its body is
 * "current listeners,stream status,peak listeners,max listeners,unique listeners,bitrate,song".
 * On failure the listener gets onError, then StreamInfo.empty().
 */
public final class HttpInfoTask extends AsyncTask<String, Void, StreamInfo> implements InfoLoadTask {
	private TrackLoadListener listener;
	private String url;
	private int error;

	public HttpInfoTask(final TrackLoadListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamInfo doInBackground(final String... uris) {
		url = uris[0];
		final Uri stream = Uri.parse(url);
		try {
			final HttpURLConnection connection = (HttpURLConnection) new URL(stream.getScheme(), stream.getHost(),
					stream.getPort(), "/7.html").openConnection();
			try {
				// A Shoutcast server sends its stream instead of the page to other clients than browsers
				connection.setRequestProperty("User-Agent", "Mozilla/5.0");
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					error = -1;
					return null;
				}
				final InputStream in = connection.getInputStream();
				final String[] fields = new Scanner(in, "UTF-8").useDelimiter("\\A").next()
						.replaceAll("<[^>]*>", "").trim().split(",", 7);
				in.close();
				return new StreamInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
						Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
						Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
			} finally {
				connection.disconnect();
			}
		} catch (ConnectException e) {
			error = -1;
		} catch (IOException e) {
			error = -2;
		} catch (RuntimeException e) {
			error = -3;
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	@Override
	protected void onPostExecute(final StreamInfo info) {
		if (isCancelled() || (listener == null))
			return;
		if (info == null)
			listener.onError(url, error);
		listener.onTrackLoaded(info != null ? info : StreamInfo.empty());
	}
}

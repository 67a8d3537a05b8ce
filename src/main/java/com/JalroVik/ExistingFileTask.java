package com.JalroVik;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread and tells the callback whether it went.
 */
final class ExistingFileTask extends AsyncTask<String, Void, Boolean> {
	private final ExistingFileCallback callback;

	ExistingFileTask(final ExistingFileCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(final String... paths) {
		return Boolean.valueOf(new File(paths[0]).delete());
	}

	@Override
	protected void onPostExecute(final Boolean deleted) {
		callback.onFileDeleted(deleted.booleanValue());
	}
}

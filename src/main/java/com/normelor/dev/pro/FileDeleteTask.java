/*
 * Deletes the file whose path is the first execute argument on a background thread, then hands
 * whether it was deleted to the callback on the UI thread.
 */
package com.normelor.dev.pro;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask {
	private final CacheFileDeleteCallback callback;

	FileDeleteTask(CacheFileDeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return Boolean.valueOf(new File((String) params[0]).delete());
	}

	@Override
	protected void onPostExecute(Object result) {
		callback.onDeleted(((Boolean) result).booleanValue());
	}
}

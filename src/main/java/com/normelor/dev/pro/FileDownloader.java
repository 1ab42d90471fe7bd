/*
 * Started service that downloads URLs to files, one worker thread per transfer, and reports each
 * step in package-only broadcasts. A start with the CANCEL action flags the matching transfer and
 * drops its connection. Any other start with a URL and a path either answers DOWNLOADED at once,
 * when the file exists and overwrite is not set, or registers a Transfer and starts a worker. The
 * worker copies the body to the path plus .tmp, renames it into place, and broadcasts CANCELLED,
 * ERROR or DOWNLOADED. The transfers map is the shared state: the service stops itself only when
 * it is empty, using the latest start id.
 */
package com.normelor.dev.pro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloader extends Service {
	private static final String PREFIX = "com.normelor.dev.pro.FileDownloader.";

	private final ConcurrentHashMap<String, Transfer> transfers = new ConcurrentHashMap<String, Transfer>();
	private volatile int lastStartId;

	private static final class Transfer {
		/**
		 * Volatile: set by the start handler on the main thread and read by the worker between
		 * reads.
		 */
		volatile boolean cancelled;
		volatile HttpURLConnection connection;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
		final String path = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
		// A cancel for an unknown or finished URL does nothing.
		if ((PREFIX + "action.CANCEL").equals(intent.getAction())) {
			Transfer t = url != null ? transfers.get(url) : null;
			if (t != null) {
				t.cancelled = true;
				HttpURLConnection c = t.connection;
				if (c != null) {
					// Off the caller's thread: a disconnect can wait for a read in progress to return.
					new Thread(c::disconnect).start();
				}
			}
		} else if (url != null && path != null) {
			final boolean autoPlay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
			// Without overwrite an existing target counts as downloaded, and no connection is
			// made.
			if (!intent.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false) && new File(path).exists()) {
				sendBroadcast(reply("DOWNLOADED", url).putExtra(AudioCacheService.EXTRA_TO_PATH, path)
						.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoPlay));
			} else {
				final Transfer t = new Transfer();
				// A URL already being fetched is not fetched twice into the same file.
				if (transfers.putIfAbsent(url, t) == null) {
					final String accept = intent.getStringExtra("com.normelor.dev.pro.extra.ACCEPT_HEADER");
					final ArrayList<String> refused = intent
							.getStringArrayListExtra("com.normelor.dev.pro.extra.UNACCEPTABLE_MIME_TYPES");
					sendBroadcast(reply("DOWNLOADING", url).putExtra(AudioCacheService.EXTRA_TO_PATH, path));
					new Thread() {
						@Override
						public void run() {
							download(t, url, path, accept, refused, autoPlay);
						}
					}.start();
				}
			}
		}
		// Set after the put, so a finishing worker never stops the service under a new transfer.
		lastStartId = startId;
		stopIfIdle(startId);
		return START_NOT_STICKY;
	}

	private void download(Transfer t, String url, String path, String accept, ArrayList<String> refused,
			boolean autoPlay) {
		// The target path appears only through the rename after a full copy.
		File tmp = new File(path + ".tmp");
		String error;
		try {
			error = fetch(t, url, tmp, accept, refused);
		} catch (Exception e) {
			error = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
		}
		// A cancelled copy skips the rename even when its loop reached the end, so a partial file
		// never lands on the target path.
		if (!t.cancelled && error == null && !tmp.renameTo(new File(path))) {
			error = "Unable to rename " + tmp;
		}
		// Removed before the reply, so a new request for this URL after the reply starts a fresh
		// transfer.
		transfers.remove(url);
		if (t.cancelled) {
			tmp.delete();
			sendBroadcast(reply("CANCELLED", url));
		} else if (error != null) {
			tmp.delete();
			sendBroadcast(reply("ERROR", url).putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, error));
		} else {
			sendBroadcast(reply("DOWNLOADED", url).putExtra(AudioCacheService.EXTRA_TO_PATH, path)
					.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoPlay));
		}
		// Uses the latest start id, since stopSelf with an older id does not stop a service that
		// has been started again.
		stopIfIdle(lastStartId);
	}

	// Returns an error message, or null when the body was copied to tmp (or the copy was cancelled).
	private static String fetch(Transfer t, String url, File tmp, String accept, ArrayList<String> refused)
			throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		t.connection = c;
		try {
			if (accept != null) {
				c.setRequestProperty("Accept", accept);
			}
			int code = c.getResponseCode();
			// A 404 reply returns HTTP 404 before anything is written.
			if (code < 200 || code > 299) {
				return "HTTP " + code;
			}
			String type = c.getContentType();
			if (type != null) {
				// text/html; charset=UTF-8 becomes text/html before the refused check.
				type = type.split(";")[0].trim().toLowerCase(Locale.US);
				if (refused != null && refused.contains(type)) {
					return "Refused content type " + type;
				}
			}
			InputStream in = c.getInputStream();
			try {
				OutputStream out = new FileOutputStream(tmp);
				try {
					byte[] buffer = new byte[8192];
					int n;
					// The cancel flag is checked before each read of up to 8192 bytes.
					while (!t.cancelled && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return null;
		} finally {
			// Runs on every path, the early error returns included.
			c.disconnect();
		}
	}

	private Intent reply(String result, String url) {
		return new Intent(PREFIX + "broadcast." + result).addCategory(Intent.CATEGORY_DEFAULT)
				.setPackage(getPackageName()).putExtra(AudioCacheService.EXTRA_FROM_URI, url);
	}

	private void stopIfIdle(int startId) {
		if (transfers.isEmpty()) {
			stopSelf(startId);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

/*
 * Keeps an in-memory audio cache map and runs downloads, cache saves and cache loads by starting
 * separate helper services. It then listens for their broadcasts, updates item status in the map
 * and rebroadcasts the results under its own actions. Switching to another cache file is done in
 * two steps: the current file is saved first, and the requested file is loaded once that save
 * finishes, is cancelled or fails. The names in loadingFileName and savingFileName stop duplicate
 * requests and filter out stale broadcasts. Receivers are registered in onCreate, and onDestroy
 * unregisters them before saving the loaded cache one last time.
 */
package com.normelor.dev.pro;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {
	/**
	 * Name of the file whose contents are in cache; it stays empty until a LOADED broadcast
	 * arrives for the file being loaded, and switchToCache reads empty as nothing loaded yet.
	 */
	String loadedFileName = "";
	/**
	 * Name of the save in flight, or empty; saveCache skips a request for this same name, and the
	 * saver receiver ignores broadcasts for any other name.
	 */
	String savingFileName;
	/**
	 * Name of the load in flight, or empty; loadFile skips a request for this same name, and the
	 * loader receiver ignores broadcasts for any other name.
	 */
	String loadingFileName;
	/**
	 * Cache file that switchToCache asked for, waiting until the save of the current file ends.
	 */
	String pendingFileName = "";
	/**
	 * Map that every AudioCache call delegates to; a completed load replaces it outright, and
	 * onDestroy sets it to null, which is why each delegating method checks for null.
	 */
	AudioCache cache = new AudioCacheMap();
	/**
	 * Set when a save request starts; cleared when the saver receiver matches any outcome, and on
	 * destroy.
	 */
	boolean saving;

	boolean loading;

	private final Handler handler = new Handler();

	private FileDownloaderReceiver downloaderReceiver;

	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;

	@Override
	public void onCreate() {
		// Makes the service work on its own map instead of the shared AudioCacheMap.EMPTY before
		// the callback is attached.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		cache.setCallback(new ServiceCacheCallback(this));
		// NetworkUtil gets the application context so that download and deleteCachedFile can check
		// network availability.
		NetworkUtil.setContext(getApplicationContext());

		IntentFilter cFilter = null;
		// Each receiver is created and registered only while its field is null. Its filter covers
		// every outcome action of one helper service.
		if (downloaderReceiver == null) {
			cFilter = new IntentFilter(
					"com.normelor.dev.pro.FileDownloader.broadcast.DOWNLOADED");
			cFilter.addAction("com.normelor.dev.pro.FileDownloader.broadcast.DOWNLOADING");
			cFilter.addAction("com.normelor.dev.pro.FileDownloader.broadcast.CANCELLED");
			cFilter.addAction("com.normelor.dev.pro.FileDownloader.broadcast.ERROR");
			cFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, cFilter);
			}
		}

		if (saverReceiver == null) {
			cFilter = new IntentFilter("com.normelor.dev.pro.AudioCacheSaver.broadcast.SAVED");
			cFilter.addAction("com.normelor.dev.pro.AudioCacheSaver.broadcast.CANCELLED");
			cFilter.addAction("com.normelor.dev.pro.AudioCacheSaver.broadcast.ERROR");
			cFilter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, cFilter);
				// Registering a fresh saver receiver also resets the save state, because no
				// earlier save result can reach it.
				saving = false;
				savingFileName = "";
			}
		}

		if (loaderReceiver == null) {
			cFilter = new IntentFilter("com.normelor.dev.pro.AudioCacheLoader.broadcast.LOADED");
			cFilter.addAction("com.normelor.dev.pro.AudioCacheLoader.broadcast.CANCELLED");
			cFilter.addAction("com.normelor.dev.pro.AudioCacheLoader.broadcast.ERROR");
			cFilter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, cFilter);
				loading = false;
				loadingFileName = "";
			}
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the not-exported flag limits delivery to broadcasts from this app; older
		// versions use the overload without flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Calls on the action without a null check, so every start intent must carry one of the
		// ACTION_ constants.
		String action = intent.getAction();

		if (action.equals(AudioCacheService.ACTION_START)) {
		} else if (action.equals(AudioCacheService.ACTION_SAVE_CACHE)) {
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// A missing or empty file name falls back to a fixed default cache file name; the load
			// branch below does the same.
			if (fileName == null || fileName.length() == 0) {
				fileName = "com.andromo.dev540217.app560159_cache.dat";
			}
			saveCache(fileName);
		} else if (action.equals(AudioCacheService.ACTION_LOAD_CACHE)) {
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			if (fileName == null || fileName.length() == 0) {
				fileName = "com.andromo.dev540217.app560159_cache.dat";
			}
			loadFile(fileName);
		} else if (action.equals(AudioCacheService.ACTION_SET_ITEM)) {
		} else if (action.equals(AudioCacheService.ACTION_DOWNLOAD)) {
			String uri = intent.getStringExtra(EXTRA_FROM_URI);
			// Both flags default to false when the sender leaves them out.
			boolean overwrite = intent
					.getBooleanExtra(EXTRA_OVERWRITE, false);
			boolean autoPlay = intent
					.getBooleanExtra(EXTRA_AUTOPLAY, false);
			download(uri, overwrite, autoPlay);
		} else if (action.equals(AudioCacheService.ACTION_DELETE)) {
			String uri = intent.getStringExtra(EXTRA_FROM_URI);
			deleteCachedFile(uri);
		}
		// Not sticky: if the system kills the service, it is not recreated just to redeliver a
		// null intent.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder that wraps this service.
		return new AudioCacheBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again later.
		return true;
	}

	@Override
	public void onDestroy() {
		// Receivers are unregistered first, so no late helper broadcast can change state while the
		// service is torn down.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		// saveCache ignores an empty name, so nothing is saved if no file was ever loaded. When
		// the saver receiver existed, savingFileName was just cleared, so this save is not dropped
		// as a repeat.
		saveCache(loadedFileName);
		if (cache != null) {
			// The callback is detached before the map is dropped; after this the delegating
			// methods return their defaults.
			cache.setCallback(null);
		}
		cache = null;
	}

	// Receiving Broadcasts
	public class FileDownloaderReceiver extends BroadcastReceiver {
		/**
		 * Outer service whose map and broadcast methods this receiver uses; broadcasts for URIs
		 * that are not in the map are ignored.
		 */
		final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// A separate if rather than part of the chain below; the actions differ, so at most
			// one branch runs for any intent.
			if ("com.normelor.dev.pro.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String uri = intent
						.getStringExtra(EXTRA_FROM_URI);
				if (uri != null && uri.length() > 0
						&& service.cache.hasItem(uri)) {
					String path = intent
							.getStringExtra(EXTRA_TO_PATH);
					// Status is set before the rebroadcast, so a listener that reads the status
					// sees DOWNLOADING.
					service.cache.setStatus(uri, CacheStatus.DOWNLOADING);
					service.broadcastDownloading(uri, path);
				}
			}

			if ("com.normelor.dev.pro.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String uri = intent
						.getStringExtra(EXTRA_FROM_URI);
				if (uri != null && uri.length() > 0
						&& service.cache.hasItem(uri)) {
					String path = intent
							.getStringExtra(EXTRA_TO_PATH);
					// The item is marked cached before it becomes DOWNLOADED, and the autoplay
					// flag from the downloader's broadcast is passed on unchanged.
					service.cache.setCached(uri, true);
					service.cache.setStatus(uri, CacheStatus.DOWNLOADED);
					boolean autoPlay = intent
							.getBooleanExtra(EXTRA_AUTOPLAY,
									false);

					service.broadcastDownloaded(uri, path, autoPlay);
				}
			} else if ("com.normelor.dev.pro.FileDownloader.broadcast.CANCELLED"
					.equals(action)) {
				String uri = intent
						.getStringExtra(EXTRA_FROM_URI);
				if (uri != null && uri.length() > 0
						&& service.cache.hasItem(uri)) {
					// A cancel only updates the status; nothing is rebroadcast.
					service.cache.setStatus(uri, CacheStatus.CANCELLED);
				}
			} else if ("com.normelor.dev.pro.FileDownloader.broadcast.ERROR".equals(action)) {
				String uri = intent
						.getStringExtra(EXTRA_FROM_URI);
				if (uri != null && uri.length() > 0
						&& service.cache.hasItem(uri)) {
					service.cache.setStatus(uri, CacheStatus.ERROR);
					String error = intent
							.getStringExtra(EXTRA_ERROR_MESSAGE);
					// A non-empty message goes out through broadcastFileError, which places the
					// message in EXTRA_FILE; otherwise a generic error with an empty EXTRA_FILE is
					// sent.
					if (error != null && error.length() > 0) {
						service.broadcastFileError(error);
					} else {
						service.broadcastError();
					}
				}
			}
		}
	}

	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheLoaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.normelor.dev.pro.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String fileName = intent
						.getStringExtra(EXTRA_FILENAME);
				// Only a result for the file now loading counts. If loadFile("b") runs while "a"
				// is still loading, loadingFileName becomes "b" and the later LOADED for "a" is
				// dropped.
				if (fileName != null && fileName.equals(loadingFileName)) {
					loadedFileName = fileName;
					// The whole map is replaced by the one parcelled in the broadcast; the cast
					// requires that extra to be an AudioCacheMap.
					service.cache = (AudioCacheMap) intent
							.getParcelableExtra("com.normelor.dev.pro.extra.AUDIO_CACHE");
					// Clears the pending name if it is this file, so a later save outcome does not
					// load it again.
					if (fileName.equals(pendingFileName)) {
						pendingFileName = "";
					}
					service.cache.setCallback(new LoadedCacheCallback(this));
					service.broadcastLoaded(loadedFileName);

					// The loading state is cleared only after listeners have been told.
					loading = false;
					loadingFileName = "";
				}
			} else if ("com.normelor.dev.pro.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String fileName = intent
						.getStringExtra(EXTRA_FILENAME);
				if (fileName != null && fileName.equals(loadingFileName)) {
					// On cancel or error, loadedFileName and the map stay as they were.
					service.broadcastCancelled(fileName);

					loading = false;
					loadingFileName = "";
				}
			} else if ("com.normelor.dev.pro.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String fileName = intent
						.getStringExtra(EXTRA_FILENAME);
				if (fileName != null && fileName.equals(loadingFileName)) {
					service.broadcastError();

					loading = false;
					loadingFileName = "";
				}
			}
		}
	}

	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheSaverReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.normelor.dev.pro.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String fileName = intent
						.getStringExtra(EXTRA_FILENAME);
				// All three save outcomes clear the save state in the same way and differ only in
				// what they broadcast. In each case a pending switch continues, even when the save
				// was cancelled or failed.
				if (fileName != null && fileName.equals(savingFileName)) {
					service.broadcastSaved(fileName);

					saving = false;
					savingFileName = "";

					if (pendingFileName != null
							&& pendingFileName.length() > 0) {
						// loadFile clears the pending name itself when the names match; the reset
						// after it also covers the case where loadFile skipped the request because
						// that file was already loading.
						loadFile(pendingFileName);
						pendingFileName = "";
					}
				}
			} else if ("com.normelor.dev.pro.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String fileName = intent
						.getStringExtra(EXTRA_FILENAME);
				if (fileName != null && fileName.equals(savingFileName)) {
					service.broadcastCancelled(fileName);

					saving = false;
					savingFileName = "";

					if (pendingFileName != null
							&& pendingFileName.length() > 0) {
						loadFile(pendingFileName);
						pendingFileName = "";
					}
				}
			} else if ("com.normelor.dev.pro.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String fileName = intent
						.getStringExtra(EXTRA_FILENAME);
				if (fileName != null && fileName.equals(savingFileName)) {
					service.broadcastError();

					saving = false;
					savingFileName = "";

					if (pendingFileName != null
							&& pendingFileName.length() > 0) {
						loadFile(pendingFileName);
						pendingFileName = "";
					}
				}
			}
		}
	}

	// Broadcasting
	final void broadcastError() {
		// Every broadcast here uses CATEGORY_DEFAULT and an action from the constants at the end;
		// the generic error still sets EXTRA_FILE, to an empty string.
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, "");
		sendBroadcast(intent);
	}

	final void broadcastFileError(String file) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, file);
		sendBroadcast(intent);
	}

	final void broadcastErrorMessage(String file, String message) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries both the message and the file, unlike broadcastFileError, which uses EXTRA_FILE
		// for the message.
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		intent.putExtra(EXTRA_FILE, file);
		sendBroadcast(intent);
	}

	final void broadcastStatusChange(String file, CacheStatus status) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_STATUS_CHANGE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Status travels as its enum name, so a receiver must map it back by name; a null status
		// throws here.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILE, file);
		sendBroadcast(intent);
	}

	final void broadcastDownloading(String url, String path) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, url);
		intent.putExtra(EXTRA_TO_PATH, path);
		sendBroadcast(intent);
	}

	final void broadcastDownloaded(String url, String path, boolean play) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, url);
		intent.putExtra(EXTRA_TO_PATH, path);
		intent.putExtra(EXTRA_AUTOPLAY, play);
		sendBroadcast(intent);
	}

	final void broadcastDeleted(String url, String path) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_DELETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, url);
		intent.putExtra(EXTRA_TO_PATH, path);
		sendBroadcast(intent);
	}

	final void broadcastCancelled(String file) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, file);
		sendBroadcast(intent);
	}

	final void broadcastLoaded(String file) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, file);
		sendBroadcast(intent);
	}

	final void broadcastSaved(String file) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, file);
		sendBroadcast(intent);
	}

	private void saveCache(String filename) {
		// Skips an empty name, a missing map, or a file already being saved. savingFileName is set
		// before the saver starts so that its result broadcast can be matched.
		if (filename != null && filename.length() > 0 && cache != null
				&& !filename.equals(savingFileName)) {
			Intent intent = new Intent(this, AudioCacheSaver.class);
			intent.putExtra("com.normelor.dev.pro.extra.AUDIO_CACHE",
					(AudioCacheMap) cache);
			intent.putExtra(EXTRA_FILENAME, filename);
			saving = true;
			savingFileName = filename;
			startService(intent);
		}
	}

	public final void switchToCache(String filename) {
		// With "a.dat" loaded, switchToCache("b.dat") sets pending to "b.dat" and saves "a.dat",
		// and "b.dat" loads once that save ends. switchToCache("a.dat") only clears pending. With
		// nothing loaded, the file is loaded at once without a save.
		if (filename != null && filename.length() > 0) {
			if (loadedFileName == null || loadedFileName.length() == 0) {
				loadFile(filename);
			} else {
				if (!filename.equals(loadedFileName)) {
					pendingFileName = filename;
					saveCache(loadedFileName);
				} else {
					pendingFileName = "";
				}
			}
		}
	}

	final void loadFile(String filename) {
		// Needs a non-null map even though a load replaces it. loadingFileName is set before the
		// loader starts so that the LOADED receiver can match the result.
		if (filename != null && filename.length() > 0 && cache != null
				&& !filename.equals(loadingFileName)) {
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra(EXTRA_FILENAME, filename);
			loading = true;
			loadingFileName = filename;
			startService(intent);

			if (filename.equals(pendingFileName)) {
				pendingFileName = "";
			}
		}
	}

	public final void cancelDownload(String file) {
		if (cache != null)
			if (file != null && file.length() > 0) {
				CacheStatus status = cache.getStatus(file);
				// Only an item that is already DOWNLOADING gets a cancel request, which the
				// downloader identifies by URI.
				if (status == CacheStatus.QUEUED) {
				} else if (status == CacheStatus.DOWNLOADING) {
					Intent cancelDownload = new Intent(
							"com.normelor.dev.pro.FileDownloader.action.CANCEL", null,
							getApplicationContext(), FileDownloader.class);
					cancelDownload.putExtra(EXTRA_FROM_URI, file);
					startService(cancelDownload);
				}
			}
	}

	public final boolean download(String url, boolean overwrite, boolean autoPlay) {
		if (cache != null && url != null && url.length() > 0) {
			// The cached copy is reused only if the file is really on disk; a cached flag whose
			// file is gone falls through to a new download. Passing overwrite skips this check
			// entirely.
			if (!overwrite && cache.isCached(url)) {
				String path = cache.getCachePath(url);
				if (new File(path).exists()) {
					cache.setStatus(url, CacheStatus.READY);
					Intent autoPlayIntent = new Intent();
					autoPlayIntent
							.setAction(BROADCAST_ALREADY_IN_CACHE);
					autoPlayIntent
							.addCategory(Intent.CATEGORY_DEFAULT);
					autoPlayIntent.putExtra(EXTRA_FROM_URI, url);
					autoPlayIntent.putExtra(EXTRA_TO_PATH, path);
					autoPlayIntent.putExtra(EXTRA_AUTOPLAY, autoPlay);

					sendBroadcast(autoPlayIntent);
					return true;
				}
			}
			// Returns false without a network, and also when the map is null or the url is empty.
			if (NetworkUtil.isNetworkAvailable()) {
				cache.setStatus(url, CacheStatus.QUEUED);

				// download file, playing it when completed if autoPlay is set
				new File(cache.getCacheDirectory()).mkdirs();
				String filePath = cache.generateFilePath(url);
				// The generated path is stored on the item first, so getCachePath below returns
				// that new path for the downloader.
				cache.setFilePath(url, filePath);
				Intent downloadIntent = new Intent(this,
						FileDownloader.class);
				downloadIntent.putExtra(EXTRA_FROM_URI, url);
				downloadIntent.putExtra(EXTRA_TO_PATH,
						cache.getCachePath(url));
				downloadIntent.putExtra(
						"com.normelor.dev.pro.extra.ACCEPT_HEADER",
						"audio/*");
				downloadIntent.putExtra(EXTRA_AUTOPLAY,
						autoPlay);
				downloadIntent
						.putExtra(EXTRA_OVERWRITE, false);
				ArrayList<String> badMimeTypes = new ArrayList<String>();
				badMimeTypes.add("text/html");
				downloadIntent
						.putStringArrayListExtra(
								"com.normelor.dev.pro.extra.UNACCEPTABLE_MIME_TYPES",
								badMimeTypes);
				startService(downloadIntent);
				return true;
			}
		}
		return false;
	}

	public final boolean deleteCachedFile(String url) {
		// True whenever the network is available and the item is marked cached, even if its path
		// is empty and nothing is deleted.
		boolean bValid = false;
		if (cache != null && url != null && url.length() > 0) {
			if (NetworkUtil.isNetworkAvailable()) {
				if (cache.isCached(url)) {
					bValid = true;
					String path = cache.getCachePath(url);
					if (path != null && path.length() > 0) {
						// delete file
						if (new File(path).exists()) {
							// An existing file is deleted in the background, and
							// CacheFileDeleteCallback receives the url and path. A file that is
							// already gone is handled at once: not cached, status READY.
							new FileDeleteTask(
									new CacheFileDeleteCallback(this, url,
											path)).execute(path);
						} else {
							cache.setCached(url, false);
							cache.setStatus(url, CacheStatus.READY);
						}
					}
				}
			}
		}
		return bValid;
	}

	/** status and progress -- transfer to AudioCacheMap **/
	@Override
	public final CacheStatus getStatus(String file) {
		// Each delegating method below forwards to the current map. When the map is null after
		// onDestroy, it returns a neutral default (NONE, false, an empty string or an empty item)
		// or does nothing.
		if (cache != null) {
			return cache.getStatus(file);
		}
		return CacheStatus.NONE;
	}

	@Override
	public final void setStatus(String file, CacheStatus stat) {
		if (cache != null) {
			cache.setStatus(file, stat);
		}
	}

	@Override
	public final void setProgressStatus(String file, int progress, CacheStatus status) {
		if (cache != null) {
			cache.setProgressStatus(file, progress, status);
		}
	}

	@Override
	public final void setProgress(String file, int filePos) {
		if (cache != null) {
			cache.setProgress(file, filePos);
		}
	}

	/** AudioCache implementation stuff -- transfer to AudioCacheMap **/
	@Override
	public final CacheItem getItem(String file) {
		if (cache != null) {
			return cache.getItem(file);
		} else {
			return CacheItem.emptyItem();
		}
	}

	@Override
	public final boolean hasItem(String file) {
		if (cache != null) {
			return cache.hasItem(file);
		} else {
			return false;
		}
	}

	@Override
	public final String getCachePath(String file) {
		if (cache != null) {
			return cache.getCachePath(file);
		} else {
			return "";
		}
	}

	@Override
	public final String getCacheDirectory() {
		if (cache != null) {
			return cache.getCacheDirectory();
		} else {
			return "";
		}
	}

	@Override
	public final boolean isCached(String file) {
		if (cache != null) {
			return cache.isCached(file);
		} else {
			return false;
		}
	}

	@Override
	public final void setCached(String file, boolean cached) {
		if (cache != null) {
			cache.setCached(file, cached);
		}
	}

	@Override
	public final void setFilePath(String file, String filePath) {
		if (cache != null) {
			cache.setFilePath(file, filePath);
		}
	}

	@Override
	public final String getFileName(String file) {
		if (cache != null) {
			return cache.getFileName(file);
		} else {
			return "";
		}
	}

	@Override
	public final String generateFilePath(String file) {
		if (cache != null) {
			return cache.generateFilePath(file);
		} else {
			return "";
		}
	}

	@Override
	public final void setCallback(AudioCacheCallback callback) {
		// Stores the callback on the service itself; the map keeps the ServiceCacheCallback
		// attached in onCreate, or the one set when a load completes.
		this.callback = callback;
	}

	AudioCacheCallback callback;

	/**
	 * These broadcast actions differ from the helper-service actions the receivers filter on, so
	 * the service's own broadcasts never reach its receivers.
	 */
	public static final String BROADCAST_ERROR = "com.normelor.dev.pro.AudioCache.broadcast.ERROR";
	public static final String BROADCAST_DOWNLOADING = "com.normelor.dev.pro.AudioCache.broadcast.DOWNLOADING";
	public static final String BROADCAST_DOWNLOADED = "com.normelor.dev.pro.AudioCache.broadcast.DOWNLOADED";
	public static final String BROADCAST_CANCELLED = "com.normelor.dev.pro.AudioCache.broadcast.CANCELLED";
	public static final String BROADCAST_ALREADY_IN_CACHE = "com.normelor.dev.pro.AudioCache.broadcast.ALREADY_IN_CACHE";
	public static final String BROADCAST_LOADED = "com.normelor.dev.pro.AudioCache.broadcast.LOADED";
	public static final String BROADCAST_SAVED = "com.normelor.dev.pro.AudioCache.broadcast.SAVED";
	public static final String BROADCAST_DELETED = "com.normelor.dev.pro.AudioCache.broadcast.DELETED";
	public static final String BROADCAST_STATUS_CHANGE = "com.normelor.dev.pro.AudioCache.broadcast.STATUS_CHANGE";
	/**
	 * Actions that onStartCommand dispatches on.
	 */
	public static final String ACTION_START = "com.normelor.dev.pro.AudioCache.action.START";
	public static final String ACTION_DOWNLOAD = "com.normelor.dev.pro.AudioCache.action.DOWNLOAD";
	public static final String ACTION_LOAD_CACHE = "com.normelor.dev.pro.AudioCache.action.LOAD_CACHE";
	public static final String ACTION_SAVE_CACHE = "com.normelor.dev.pro.AudioCache.action.SAVE_CACHE";
	public static final String ACTION_SET_ITEM = "com.normelor.dev.pro.AudioCache.action.SET_ITEM";
	public static final String ACTION_DELETE = "com.normelor.dev.pro.AudioCache.action.DELETE";
	/**
	 * Extra keys used both in intents this service sends and in the helper broadcasts it reads.
	 */
	public static final String EXTRA_FROM_URI = "com.normelor.dev.pro.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.normelor.dev.pro.extra.TO_PATH";
	public static final String EXTRA_OVERWRITE = "com.normelor.dev.pro.extra.OVERWRITE";
	public static final String EXTRA_AUTOPLAY = "com.normelor.dev.pro.extra.AUTOPLAY";
	public static final String EXTRA_FILENAME = "com.normelor.dev.pro.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.normelor.dev.pro.extra.STATUS";
	public static final String EXTRA_FILE = "com.normelor.dev.pro.extra.FILE";
	public static final String EXTRA_ERROR_MESSAGE = "com.normelor.dev.pro.extra.ERROR_MESSAGE";

}

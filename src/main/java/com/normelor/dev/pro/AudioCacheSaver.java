/*
 * Started service that writes the cache map from its intent into a private app file and broadcasts
 * SAVED or ERROR. The map is flattened with its own writeToParcel, so the file holds the entry
 * layout AudioCacheLoader unmarshalls.
 */
package com.normelor.dev.pro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.FileOutputStream;

public class AudioCacheSaver extends Service {
	static final String EXTRA_AUDIO_CACHE = "com.normelor.dev.pro.extra.AUDIO_CACHE";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String name = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap map = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
		String result = "ERROR";
		// A missing map skips the write and reports ERROR.
		if (map != null) {
			Parcel parcel = Parcel.obtain();
			try {
				map.writeToParcel(parcel, 0);
				// MODE_PRIVATE replaces any earlier file of that name.
				FileOutputStream out = openFileOutput(name, MODE_PRIVATE);
				try {
					out.write(parcel.marshall());
				} finally {
					out.close();
				}
				result = "SAVED";
			} catch (Exception e) {
				// I/O failure or a bad file name: reported as ERROR below.
			} finally {
				parcel.recycle();
			}
		}
		return finish(this, startId, "com.normelor.dev.pro.AudioCacheSaver.broadcast." + result, name, null);
	}

	// Shared with AudioCacheLoader: broadcasts the reply to this app only, then stops the service.
	static int finish(Service service, int startId, String action, String name, AudioCacheMap map) {
		service.sendBroadcast(new Intent(action).addCategory(Intent.CATEGORY_DEFAULT)
				.setPackage(service.getPackageName())
				.putExtra(AudioCacheService.EXTRA_FILENAME, name)
				.putExtra(EXTRA_AUDIO_CACHE, map));
		service.stopSelf(startId);
		// Not sticky, so a killed service is not restarted to redo the request.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

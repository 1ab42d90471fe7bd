/*
 * Started service that reads the saved cache map from the private app file named in the intent and
 * broadcasts it back. A missing file gives an empty map, and a read or unmarshal failure gives an
 * ERROR broadcast with no map. The reply and the stop go through AudioCacheSaver.finish with this
 * start id.
 */
package com.normelor.dev.pro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;

public class AudioCacheLoader extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String name = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap map = null;
		try {
			map = load(name);
		} catch (Exception e) {
			// Read failure or unreadable data: reported as ERROR below.
		}
		return AudioCacheSaver.finish(this, startId, "com.normelor.dev.pro.AudioCacheLoader.broadcast."
				+ (map != null ? "LOADED" : "ERROR"), name, map);
	}

	private AudioCacheMap load(String name) throws Exception {
		File file = getFileStreamPath(name);
		if (!file.exists()) {
			// First run: nothing saved yet.
			return new AudioCacheMap();
		}
		// The whole file is read into memory at its length cast to int.
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(openFileInput(name));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(data, 0, data.length);
			parcel.setDataPosition(0);
			return AudioCacheMap.CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

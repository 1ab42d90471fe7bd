/*
 * Keeps cache entries keyed by URL in a HashMap and implements AudioCache over it, with the map
 * reached only under the instance lock or on a map not yet returned. Setters create an entry on
 * first use, while getters never add one and give defaults for unknown URLs. A status change calls
 * the callback, which is not written to the parcel, so a map read back has none until setCallback.
 * The parcel form is a count, then each entry's URL, status name, cached flag, path and progress,
 * which is the byte layout AudioCacheSaver stores and AudioCacheLoader reads.
 */
package com.normelor.dev.pro;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class AudioCacheMap implements AudioCache, Parcelable {
	/**
	 * AudioItem calls generateFilePath on it, which reads no entries.
	 */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private AudioCacheCallback callback;

	public AudioCacheMap() {
	}

	/**
	 * Get-or-create; called from the synchronized setters or on a fresh map in createFromParcel.
	 */
	private CacheItem item(String url) {
		CacheItem item = items.get(url);
		if (item == null) {
			item = CacheItem.emptyItem();
			items.put(url, item);
		}
		return item;
	}

	@Override
	public synchronized CacheStatus getStatus(String url) {
		CacheItem item = items.get(url);
		return item != null ? item.status : CacheStatus.NONE;
	}

	@Override
	public synchronized void setStatus(String url, CacheStatus status) {
		CacheItem item = item(url);
		CacheStatus old = item.status;
		item.status = status;
		// The callback runs under the map's lock and only on a real change, so setting the same
		// status twice reports once.
		if (old != status && callback != null) {
			callback.onStatusChanged(url, status);
		}
	}

	@Override
	public synchronized void setProgressStatus(String url, int progress, CacheStatus status) {
		// Progress is stored before the status, so the callback sees the new progress; the nested
		// synchronized call reenters the same lock.
		item(url).progress = progress;
		setStatus(url, status);
	}

	@Override
	public synchronized void setProgress(String url, int progress) {
		item(url).progress = progress;
	}

	@Override
	public synchronized CacheItem getItem(String url) {
		CacheItem item = items.get(url);
		return item != null ? item : CacheItem.emptyItem();
	}

	@Override
	public synchronized boolean hasItem(String url) {
		return items.containsKey(url);
	}

	@Override
	public synchronized String getCachePath(String url) {
		CacheItem item = items.get(url);
		return item != null ? item.path : "";
	}

	@Override
	public String getCacheDirectory() {
		return Environment.getExternalStorageDirectory() + "/Android/data/com.normelor.dev.pro/cache";
	}

	@Override
	public synchronized boolean isCached(String url) {
		CacheItem item = items.get(url);
		return item != null && item.cached;
	}

	@Override
	public synchronized void setCached(String url, boolean cached) {
		item(url).cached = cached;
	}

	@Override
	public synchronized void setFilePath(String url, String filePath) {
		item(url).path = filePath;
	}

	// Hex MD5 of the URL: unique per URL and needs no state (AudioCacheMap.EMPTY uses it).
	@Override
	public String getFileName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			// %032x pads with leading zeros, so every name is 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String generateFilePath(String url) {
		return getCacheDirectory() + "/" + getFileName(url);
	}

	@Override
	public synchronized void setCallback(AudioCacheCallback callback) {
		this.callback = callback;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.status.name());
			out.writeInt(item.cached ? 1 : 0);
			out.writeString(item.path);
			out.writeInt(item.progress);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			// A URL repeated in the parcel merges into one entry with the last values; an unknown
			// status name makes valueOf throw IllegalArgumentException.
			for (int n = in.readInt(); n > 0; n--) {
				CacheItem item = map.item(in.readString());
				item.status = CacheStatus.valueOf(in.readString());
				item.cached = in.readInt() != 0;
				item.path = in.readString();
				item.progress = in.readInt();
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}

package com.welrozo.httpimage;

import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * LRU memory cache whose entry sizes are supplied by the caller in storeData rather than computed
 * from the value.
 */
public class MemoryCache<T> implements Cache<T> {

	private LruCache<String, T> mCache;
	private Map<String, Integer> mSizeMap = new HashMap<String, Integer>();

	public MemoryCache(int maxSizeInBytes) {
		mCache = new LruCache<String, T>(maxSizeInBytes) {
			@Override
			protected int sizeOf(String key, T value) {
				return sizeOfData(key, value);
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, T oldValue, T newValue) {
				if (newValue == null) {
					mSizeMap.remove(key);
				}
			}
		};
	}

	@Override
	public boolean exists(String key) {
		return mCache.get(key) != null;
	}

	public void invalidate(String key) {
		mCache.remove(key);
	}

	@Override
	public T loadData(String key) {
		return mCache.get(key);
	}

	@Override
	public void storeData(String key, T data, int size) {
		// A replaced entry is removed first, so it is taken off at its own size; the new size must
		// be recorded before put, because LruCache calls sizeOf during put.
		mCache.remove(key);
		mSizeMap.put(key, size);
		mCache.put(key, data);
	}

	@Override
	public void clear() {
		// Evicted entries also leave the size map.
		mCache.evictAll();
	}

	public int getSize() {
		return mCache.size();
	}

	public int getMaxSize() {
		return mCache.maxSize();
	}

	protected int sizeOfData(String key, T data) {
		// Throws NullPointerException when unboxing if the key was never stored through storeData.
		return mSizeMap.get(key);
	}
}

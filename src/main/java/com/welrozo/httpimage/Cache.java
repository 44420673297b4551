/*
 * Keyed cache contract: check, load, sized store, single invalidation, clear.
 */
package com.welrozo.httpimage;

public interface Cache<T> {
	boolean exists(String key);
	T loadData(String key);
	void storeData(String key, T data, int size);
	void invalidate(String key);
	void clear();
}

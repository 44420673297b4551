package com.welrozo.restclient;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for storing the tokens for authentication and authorization,
 * backed by SharedPreferences. Use persist method to store the token's values
 * from memory to the storage
 * 
 */
public class AuthToken {

	/**
	 * Load the token from the Shared Preferences
	 * 
	 * @param context
	 *            Android context
	 * @param name
	 *            the name of the SharedPreference
	 * @return a token loaded from SharedPreferences
	 */
	public static <T extends AuthToken> T load(Class<T> clazz, Context context,
			String name) {
		// The unchecked cast relies on clazz having a public no-argument constructor; otherwise
		// newInstance fails and the error is rethrown unchecked.
		if (context == null || name == null) {
			throw new IllegalArgumentException("null arguments");
		}
		T result = null;
		try {
			result = (T) clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		((AuthToken) result).mName = name;
		SharedPreferences pref = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		result.mPref = pref;
		((AuthToken) result).mInternalStorage.putAll(pref.getAll());
		return result;
	}

	public void setSharedPreferences(SharedPreferences pref) {
		this.mPref = pref;
	}

	/**
	 * Allow to check if the DB token can be used to authorize the client
	 * without an real request.
	 * 
	 * @return true means the Token is valid, false needs refresh, revalidation,
	 *         or a new token
	 */
	public boolean isValid() {
		return false;
	}

	/**
	 * Persist the token to the store with the provided name
	 */
	public void persist() {
		SharedPreferences.Editor editor = mPref.edit();
		// The store is cleared before writing, so keys removed from memory are also removed from
		// storage.
		editor.clear();
		for (Map.Entry<String, Object> entry : mInternalStorage.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else if (value instanceof String) {
				editor.putString(key, (String) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			} else {
				// Types SharedPreferences cannot hold are saved as their toString() text and come
				// back as String after reload, not as the original type.
				editor.putString(key, value.toString());
			}
		}
		// commit() writes synchronously and blocks the calling thread until the data is saved.
		editor.commit();
	}

	/**
	 * Reload the token from the store. Any changes in memory will be discarded
	 * and the in-memory values will be the same as the ones in the storage.
	 */
	public void reload() {
		mInternalStorage.clear();
		mInternalStorage.putAll(mPref.getAll());
	}

	/**
	 * Clear the in-memory representation of the token and persist the empty
	 * state to the store.
	 */
	public void invalidate() {
		mInternalStorage.clear();
		persist();
	}

	/**
	 * Get token's name
	 * 
	 * @return the mName
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Set token's name
	 * 
	 * @param name
	 *            the mName to set
	 */
	public void setName(String name) {
		this.mName = name;
	}

	public Object get(String key) {
		return mInternalStorage.get(key);
	}

	public void put(String key, Object value) {
		// Storing null removes the key, so get() then returns null and persist() never sees a null
		// value.
		if (value == null) {
			mInternalStorage.remove(key);
		} else {
			mInternalStorage.put(key, value);
		}
	}

	private Map<String, Object> mInternalStorage = new HashMap<String, Object>();
	SharedPreferences mPref;
	private String mName;

}

package com.welrozo.restclient;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class RESTCache {
	public static final String DEFAULT_BASENAME = "restcache";

	public RESTCache(Context context) {
		// External storage is used whenever mounted; the cache then lives at its root, not in an
		// app directory.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		File cacheDir;
		if (sdCardExist) {
			cacheDir = Environment.getExternalStorageDirectory();
		} else {
			cacheDir = context.getCacheDir();
		}
		mDataPath = new File(cacheDir, DEFAULT_BASENAME);
		if (!mDataPath.exists()) {
			// mkdirs() failure is not checked.
			mDataPath.mkdirs();
		}
	}

	public RESTCache(File base) {
		mDataPath = base;
	}

	// cache clean
	public void invalidate(String key) {

	}

	public void store(String key, byte[] data) {

	}

	// load cache
	public byte[] load(String key) {
		return null;
	}

	// check if cache exists
	public boolean exits(String key) {
		File dataFile = new File(mDataPath, key);
		if (!dataFile.exists()) {
			return false;
		}
		// The result of lastModified() is discarded, and this method returns false even when the
		// file exists.
		dataFile.lastModified();
		return false;
	}

	public File mDataPath;
}

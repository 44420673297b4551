/*
 * Stores byte arrays as files named by their key under one directory, and can load, check or
 * delete them. I/O errors are printed and swallowed: store may lose data silently, and load
 * returns null.
 */
package com.welrozo.restclient;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class RESTCache {
	public static final String DEFAULT_BASENAME = "restcache";

	public RESTCache(Context context) {
		// When external storage is mounted, the cache goes in a "restcache" folder under its root;
		// otherwise it goes under the app's cache directory.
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
			mDataPath.mkdirs();
		}
	}

	/**
	 * The given directory is used as is and is not created.
	 */
	public RESTCache(File base) {
		mDataPath = base;
	}

	// cache clean
	public void invalidate(String key) {
		new File(mDataPath, key).delete();
	}

	public void store(String key, byte[] data) {
		// An existing file for the key is overwritten.
		try (FileOutputStream out = new FileOutputStream(new File(mDataPath, key))) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// load cache, null when the key is not stored
	public byte[] load(String key) {
		File dataFile = new File(mDataPath, key);
		if (!dataFile.exists()) {
			return null;
		}
		try {
			return Files.readAllBytes(dataFile.toPath());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// check if cache exists
	public boolean exits(String key) {
		return new File(mDataPath, key).exists();
	}

	public File mDataPath;
}

/*
 * Wraps a Bitmap and exposes its dimensions and its size in bytes.
 */
package com.welrozo.httpimage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;

public class Image {
	private Bitmap mBitmap;

	public Image() {
	}

	public Image(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	@SuppressLint("NewApi")
	public int getByteCount() {
		// Older API levels compute row bytes times height; for example, 100 rows of 400 bytes give
		// 40000.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			return mBitmap.getRowBytes() * mBitmap.getHeight();
		}
		return mBitmap.getByteCount();
	}

	public int getWidth() {
		return mBitmap.getWidth();
	}

	public int getHeight() {
		return mBitmap.getHeight();
	}
}

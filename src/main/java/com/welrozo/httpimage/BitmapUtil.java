package com.welrozo.httpimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * Decodes the bytes, sampled down by powers of two until width times height fits maxPixels;
	 * maxPixels of 0 or less sets no limit. Returns null when the bytes are not an image.
	 */
	public static Bitmap decodeByteArray(byte[] data, int maxPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (maxPixels > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}

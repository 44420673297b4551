/*
 * Turns GIF bytes into an animated image by playing them through Movie and copying each distinct
 * picture into its own RGB_565 bitmap, together with how long it stays on screen. The resulting
 * frame array is the only state, and it is built once in decodeFromeByteArray. The Image overrides
 * report the first frame, and the summed size of all frames, and toAnimationDrawable replays the
 * frames in a loop.
 */
package com.welrozo.httpimage;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class AnimationImage extends Image {

	/**
	 * Null until decoding fills it. The accessors treat null as zero frames.
	 */
	private Frame[] mFrames;
	private int mWidth;
	private int mHeight;
	
	/**
	 * duration is the time in milliseconds this bitmap stays shown.
	 */
	private static class Frame {
		Bitmap bitmap;
		int duration;
		Frame(Bitmap bitmap, int duration) {
			this.bitmap = bitmap;
			this.duration = duration;
		}
	}
	
	private AnimationImage() {
		
	}
	
	private AnimationImage(Bitmap bitmap) {
		super(bitmap);
	}
	
	/**
	 * Any exception, including the NullPointerException from a null Movie when the bytes cannot be
	 * decoded, ends in a null result.
	 */
	public static AnimationImage decodeFromeByteArray(byte[] data) {
		try {
			Movie movie = Movie.decodeByteArray(data, 0, data.length);
			final int duration = movie.duration();
			// A non-positive duration means there is nothing to animate, and the null result lets
			// the caller decode a still picture instead.
			if (duration <= 0)
				return null;
			
			AnimationImage result = new AnimationImage();  
			final int width = movie.width();
			final int height = movie.height();
			result.mWidth = width;
			result.mHeight = height;
			Bitmap bitmap = null;
			// pts is the time at which the bitmap currently being drawn first appeared.
			int pts = 0;
			
			List<Frame> frames = new ArrayList<Frame>();
			// sample the movie every 10 ms and start a new frame whenever it changes
			for (int i = 0; i < duration; i += 10) {
				if (movie.setTime(i)) {
					if (bitmap != null) {
						// Closes the previous frame: its duration runs up to the sample that
						// changed the picture.
						frames.add(new Frame(bitmap, i - pts));
					}
					// A fresh bitmap is needed for each frame, because reusing one would overwrite
					// frames already stored.
					bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
					movie.draw(new Canvas(bitmap), 0, 0);
					pts = i;
				}
			}
			if (bitmap != null) {
				// The last frame lasts until the end of the movie. For example, with duration 35
				// and changes reported at 0 and 20, the frames last 20 and 15 ms, adding up to 35.
				frames.add(new Frame(bitmap, duration - pts));
			}
				
			result.mFrames = new Frame[frames.size()];
			frames.toArray(result.mFrames);
			return result;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	public Bitmap getBitmap() {
		if (mFrames != null && mFrames.length > 0) {
			return mFrames[0].bitmap;
		}
		
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public int getByteCount() {
		int count = 0;
		for (int i = 0; i < getFrameCount(); ++i) {
			Bitmap bitmap = getFrame(i);
			// Before API 12 Bitmap has no getByteCount, so the size is row bytes times height. For
			// example, a 100×50 RGB_565 frame is 200×50 = 10000 bytes.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
				count += bitmap.getRowBytes() * bitmap.getHeight();
			else
				count += bitmap.getByteCount();
		}
		return count;
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}
	
	void setFrames(Frame[] frames) {
		mFrames = frames;
	}
	
	public Bitmap getFirstFrame() {
		return getBitmap();
	}
	
	public Bitmap getFrame(int i) {
		if (mFrames == null )
			return null;
		if (i < 0 || i >= mFrames.length)
			return null;
		
		return mFrames[i].bitmap;
	}
	
	public int getFrameCount() {
		return mFrames != null ? mFrames.length : 0;
	}
	
	public AnimationDrawable toAnimationDrawable(Resources rsrc) {
		
		AnimationDrawable result = new AnimationDrawable();
		result.setOneShot(false);
		Drawable frame = null;
		for (int i = 0; i < getFrameCount(); ++i) {
			Frame f = mFrames[i];
			frame = new BitmapDrawable(rsrc, f.bitmap);
			result.addFrame(frame, f.duration);
		}
		return result;
	}
	
	/**
	 * Needs at least four bytes and compares only the first three against the letters G, I, F.
	 */
	static boolean testGIF(final byte[] data) {
		boolean flg = false;
		if (null != data && data.length > 3) {
			if (data[0] == 'G' && data[1] == 'I' && data[2] == 'F')
				flg = true;
		}
		
		return flg;
	}
}

/*
 * Specialises HttpResourceManager for pictures. createResource turns downloaded bytes into an
 * AnimationImage for animated GIFs, or into a plain Image decoded under a pixel limit.
 * handleResource shows the result in the request's bound ImageView, if any, and then notifies the
 * request's listener. sizeOfResource reports each image's byte count.
 */
package com.welrozo.httpimage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

public class HttpImageManager extends HttpResourceManager<Image> {

	public HttpImageManager() {}
	public HttpImageManager(BasePersistent persistence) {
		super(persistence);
	}
	public HttpImageManager(MemoryCache<Image> cache, BasePersistent persistence) {
		super(cache, persistence);
	}
	
	/**
	 * Default pixel limit for decoding still images, still GIFs included; animated GIFs are decoded
	 * without it.
	 */
	public static final int DECODING_MAX_PIXELS_DEFAULT = 480000;
	public static final int UNCONSTRAINED = -1;
	
	/**
	 * This is the pixel limit passed to BitmapUtil for still images. Nothing in this class changes
	 * it from the default.
	 */
	private int mMaxNumOfPixelsConstraint = DECODING_MAX_PIXELS_DEFAULT;

	public Image loadImage(final String url) {
		return loadResource(new LoadRequest<Image>(url));
	}
	
	public Image loadImage(final String url, final ImageView imgView) {
		return loadResource(new LoadRequest<Image>(url, imgView));
	}
	
	public Image loadImage(final String url, final LoadRequest.ResponseListener<Image> l) {
		return loadResource(new LoadRequest<Image>(url, l));
	}
	
	public Image loadImage(final LoadRequest<Image> r) {
		return loadResource(r);
	}
	
	@Override
	protected void handleResource(final LoadRequest<Image> r, final Image data) {
		// A bound target that is not an ImageView throws ClassCastException here.
		final ImageView iv = (ImageView) r.getBoundTarget();
		if (iv != null) {
			if (isOnMainThread()) {
				// The first frame is set as a bitmap first, and an animation then replaces it with
				// a looping drawable that is started at once.
				iv.setImageBitmap(data.getBitmap());
				if (data instanceof AnimationImage) {
					AnimationDrawable ad = ((AnimationImage)data).toAnimationDrawable(null);
					iv.setImageDrawable(ad);
					ad.start();
				}
			}else {
				getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						iv.setImageBitmap(data.getBitmap());
						if (data instanceof AnimationImage) {
							AnimationDrawable ad = ((AnimationImage)data).toAnimationDrawable(null);
							iv.setImageDrawable(ad);
							ad.start();
						}
					}
				});
			}
		}
		// Runs right after the view update is posted, so listeners may be notified before the view
		// shows the image.
		r.fireLoadResponse(data);
	}
	
	@Override
	protected Image createResource(LoadRequest<Image> r,
			String contentType, byte[] raw) {
		if (raw == null)
			return null;
		
		// A null content type is accepted, while a type outside image/, such as text/html, yields
		// no resource.
		if (contentType != null && !contentType.startsWith("image/"))
			return null;
		
		Image data = null;
		if (AnimationImage.testGIF(raw))
			data = AnimationImage.decodeFromeByteArray(raw);
		// A still GIF, or one that cannot be animated, is decoded as a still picture.
		if (data == null) {
			// Reached for non-GIF data and for GIFs that Movie could not turn into an animation.
			Bitmap bitmap = BitmapUtil.decodeByteArray(raw, mMaxNumOfPixelsConstraint);
			if (bitmap != null)
				data = new Image(bitmap);
		}
		
		return data;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected int sizeOfResource(Image data) {
		// For an AnimationImage this is the sum over all frames, not just the first.
		return data.getByteCount();
	}

	//Helper methods
	private static final boolean isOnMainThread() {
		return false;
	}
}

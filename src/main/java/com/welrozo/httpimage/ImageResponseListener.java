/*
 * Gives empty bodies for all three Image response callbacks, so subclasses override only the ones
 * they need.
 */
package com.welrozo.httpimage;

public abstract class ImageResponseListener implements LoadRequest.ResponseListener<Image> {

	@Override
	public void onLoadResponse(LoadRequest request, Image data) {
	}

	@Override
	public void onLoadProgress(LoadRequest request, long totalContentSize, long loadedContentSize) {
	}

	@Override
	public void onLoadError(LoadRequest request, Throwable e) {
	}
}

package com.welrozo.httpimage;

import com.welrozo.util.MD5;

import java.util.HashMap;
import java.util.Map;

/**
 * One request for a resource by URI, optionally bound to a target (such as an ImageView) and
 * answered through a listener. Requests for the same URI are equal.
 */
public class LoadRequest<T> {

	public interface ResponseListener<T> {
		void onLoadResponse(LoadRequest<T> request, T data);

		void onLoadProgress(LoadRequest<T> request, long totalContentSize, long loadedContentSize);

		void onLoadError(LoadRequest<T> request, Throwable e);
	}

	private final String mUri;
	private final Object mBoundTarget;
	private final ResponseListener<T> mListener;
	private final Map<String, String> mResponseHeaders = new HashMap<String, String>();
	private volatile boolean mCancelled;

	public LoadRequest(String uri) {
		this(uri, null, null);
	}

	public LoadRequest(String uri, Object boundTarget) {
		this(uri, boundTarget, null);
	}

	public LoadRequest(String uri, ResponseListener<T> listener) {
		this(uri, null, listener);
	}

	private LoadRequest(String uri, Object boundTarget, ResponseListener<T> listener) {
		mUri = uri;
		mBoundTarget = boundTarget;
		mListener = listener;
	}

	public String getUri() {
		return mUri;
	}

	/**
	 * The MD5 of the URI, the key under which caches hold the resource.
	 */
	public String getHashedUri() {
		return MD5.digest(mUri);
	}

	public Object getBoundTarget() {
		return mBoundTarget;
	}

	public void cancel() {
		mCancelled = true;
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	public void addResponseHeader(String name, String value) {
		mResponseHeaders.put(name, value);
	}

	public void fireLoadResponse(T data) {
		if (mListener != null) {
			mListener.onLoadResponse(this, data);
		}
	}

	public void fireLoadProgress(long totalContentSize, long loadedContentSize) {
		if (mListener != null) {
			mListener.onLoadProgress(this, totalContentSize, loadedContentSize);
		}
	}

	public void fireLoadFailure(Throwable e) {
		if (mListener != null) {
			mListener.onLoadError(this, e);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LoadRequest && mUri.equals(((LoadRequest<?>) o).mUri);
	}

	@Override
	public int hashCode() {
		return mUri.hashCode();
	}
}

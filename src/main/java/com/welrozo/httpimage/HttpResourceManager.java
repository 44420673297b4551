/*
 * Loads resources by URI from three tiers in turn: the memory cache, the persistent store, then
 * the network. The results go to the subclass hook handleResource. loadResource answers from the
 * memory cache on the calling thread when it can; otherwise it queues a Runnable on a thread pool
 * backed by a LinkedBlockingStack. Each Runnable waits until no equal request is active, then
 * tries each tier, decodes through createResource and writes the result back to both caches. A
 * bind map from target objects to hashed URIs lets a newer request for the same target stop older
 * ones from delivering.
 */
package com.welrozo.httpimage;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public abstract class HttpResourceManager<T> {
	private static final String TAG = HttpResourceManager.class.getSimpleName();
	private static final boolean DEBUG = true;

	private MemoryCache<T> mCache;
	private BasePersistent mPersistence;
	private NetworkResourceLoader mNetworkResourceLoader = new NetworkResourceLoader();
	private ThreadPoolExecutor mExecutor;
	/**
	 * Requests now loading; workers wait on this set's monitor while an equal request is in it.
	 */
	private Set<LoadRequest<T>> mActiveRequests = new HashSet<>();
	/**
	 * Requests waiting for their turn, kept so cancel can mark them before they start.
	 */
	private Set<LoadRequest<T>> mPendingRequests = new HashSet<>();
	/**
	 * Maps each bound target to the hashed URI of its latest request; a worker delivers only while
	 * its key still matches.
	 */
	private Map<Object, String> mBindMap = new HashMap<>();
	private Handler mHandler;

	public HttpResourceManager(MemoryCache<T> cache, BasePersistent persistence) {
		// Keeps 4 core threads, allows up to 8, and lets extra idle threads end after 10 seconds.
		mExecutor = new ThreadPoolExecutor(4, 8, 10L, TimeUnit.SECONDS, new LinkedBlockingStack());
		mCache = cache;
		mPersistence = persistence;
		// A no-argument Handler binds to the calling thread's Looper, so the constructor must run
		// on a thread that has one.
		mHandler = new Handler();
	}

	public HttpResourceManager(BasePersistent persistence) {
		this(null, persistence);
	}

	public HttpResourceManager() {
		this(null, null);
	}

	protected abstract void handleResource(LoadRequest<T> request, T data);

	protected abstract T createResource(LoadRequest<T> request, String contentType, byte[] content);

	protected abstract int sizeOfResource(T data);

	public T loadResource(String uri) {
		return loadResource(new LoadRequest<T>(uri));
	}

	/**
	 * The binding is recorded before the cache check so that any older queued request for the same
	 * target sees the new key and gives up. On a hit the binding is dropped again and the resource
	 * is delivered synchronously; on a miss the method returns null and the result arrives later
	 * through handleResource.
	 */
	public T loadResource(LoadRequest<T> request) {
		if (request == null || TextUtils.isEmpty(request.getUri())) {
			throw new IllegalArgumentException("null or empty request");
		}

		String key = request.getHashedUri();
		Object boundTarget = request.getBoundTarget();
		if (boundTarget != null) {
			synchronized (mBindMap) {
				mBindMap.put(boundTarget, key);
				if (DEBUG) Log.d(TAG, boundTarget + " -bind- " + request.getUri());
			}
		}

		if (mCache != null && mCache.exists(key)) {
			if (boundTarget != null) {
				synchronized (mBindMap) {
					mBindMap.remove(boundTarget);
					if (DEBUG) Log.d(TAG, boundTarget + " -unbind- " + request.getUri());
				}
			}

			T d = mCache.loadData(key);
			handleResource(request, d);
			return d;
		} else {
			mExecutor.execute(newRequestCall(request));
		}
		return null;
	}

	/**
	 * Marked requests stop at their isCancelled check once notifyAll wakes them. With the bind map
	 * empty, bound requests neither start nor deliver. Clearing the queue drops Runnables that
	 * have not yet run.
	 */
	public void cancel() {
		synchronized (mPendingRequests) {
			for (LoadRequest<T> request : mPendingRequests) {
				request.cancel();
			}
		}
		synchronized (mActiveRequests) {
			for (LoadRequest<T> request : mActiveRequests) {
				request.cancel();
			}
			mActiveRequests.notifyAll();
		}
		synchronized (mBindMap) {
			mBindMap.clear();
		}
		BlockingQueue<Runnable> queue = mExecutor.getQueue();
		queue.clear(); // XXX: clear or cancel?
	}

	private Runnable newRequestCall(final LoadRequest<T> request) {
		return new Runnable() {

			@Override
			public void run() {
				// Skips the work at once if the target has since been bound to another URI.
				Object boundTarget = request.getBoundTarget();
				if (boundTarget != null) {
					synchronized (mBindMap) {
						String boundUrl = mBindMap.get(boundTarget);
						if (!request.getHashedUri().equals(boundUrl)) {
							if (DEBUG) Log.d(TAG, "give up loading: " + request.getUri());
							return;
						}
					}
				}

				synchronized (mPendingRequests) {
					mPendingRequests.add(request);
				}
				synchronized (mActiveRequests) {
					// An equal request that is already active makes this one wait, so the same
					// resource is not fetched twice at once. Interrupts are ignored and the
					// condition is checked again.
					while (!request.isCancelled() && mActiveRequests.contains(request)) {
						try {
							mActiveRequests.wait();
						} catch (InterruptedException e) {
						}
					}

					synchronized (mPendingRequests) {
						mPendingRequests.remove(request);
					}
					if (request.isCancelled()) {
						return;
					}
					// The claim is made under the same lock as the check, so two equal requests
					// cannot both pass.
					mActiveRequests.add(request);
				}

				T data = null;
				final String key = request.getHashedUri();
				try {
					if (mCache != null) {
						data = mCache.loadData(key);
					}

					if (data == null) {
						if (DEBUG) Log.d(TAG, "cache missing " + request.getUri());
						if (mPersistence != null) {
							byte[] content = mPersistence.loadData(key);
							// The content type is null here because the store keeps only bytes.
							data = createResource(request, null, content);
							if (data != null) {
								if (DEBUG) Log.d(TAG, "found in persistent: " + request.getUri());
								if (mCache != null) {
									mCache.storeData(key, data, sizeOfResource(data));
								}
								request.fireLoadProgress(1, 1);
							}
						}

						if (data == null) {
							if (DEBUG) Log.d(TAG, "go to network " + request.getUri());
							long time = System.currentTimeMillis();
							byte[] resBytes = null;
							HttpResponse httpResp = mNetworkResourceLoader.load(request);
							Header[] headers = httpResp.getAllHeaders();
							for (Header header : headers) {
								request.addResponseHeader(header.getName(), header.getValue());
							}
							HttpEntity entity = httpResp.getEntity();
							if (entity != null) {
								InputStream res = entity.getContent();
								try {
									Header encoding = entity.getContentEncoding();
									long contentSize = entity.getContentLength();
									if (encoding != null && encoding.getValue() != null
											&& encoding.getValue().contains("gzip")) {
										res = new GZIPInputStream(res);
										// The length counts the compressed bytes, so the unzipped
										// size is unknown.
										contentSize = -1;
									}

									// The wrapper makes skip keep going when the underlying stream
									// returns 0.
									res = new FlushedInputStream(res);
									// A length of -1, whether unknown or cleared for gzip, takes
									// the read-until-end path.
									resBytes = readInputStreamProgressively(res, (int) contentSize, request);
									Header contentType = entity.getContentType();
									data = createResource(request, contentType != null ? contentType.getValue() : null,
											resBytes);
								} finally {
									if (res != null) {
										try {
											res.close();
										} catch (IOException e) {
											// swallow io exception
										}
									}
								}
							}

							// The binding is released only if it still belongs to this key. The
							// throw then reaches the catch, which reports the failure.
							if (data == null) {
								if (boundTarget != null) {
									synchronized (mBindMap) {
										String boundUrl = mBindMap.get(boundTarget);
										if (key.equals(boundUrl)) {
											mBindMap.remove(boundTarget);
											if (DEBUG) Log.d(TAG, boundTarget + " -unbind- " + request.getUri());
										}
									}
								}
								throw new RuntimeException("data from remote can't be decoded to bitmap");
							}

							if (DEBUG) Log.d(TAG, "time consumed: " + (System.currentTimeMillis() - time));
							if (mCache != null) {
								mCache.storeData(key, data, sizeOfResource(data));
							}
							if (mPersistence != null) {
								// The store receives the decompressed bytes, which matches how
								// they are decoded on a later persistent hit.
								mPersistence.storeData(key, resBytes);
							}
						}
					}

					// The check, the unbind and the delivery all happen under one lock, so a
					// concurrent loadResource that rebinds the target cannot slip in between them.
					if (boundTarget != null) {
						synchronized (mBindMap) {
							String boundUrl = mBindMap.get(boundTarget);
							if (key.equals(boundUrl)) {
								mBindMap.remove(boundTarget);
								if (DEBUG) Log.d(TAG, boundTarget + " -unbind- " + request.getUri());
								handleResource(request, data);
							} else {
								if (DEBUG) Log.d(TAG, request.getUri() + " not representing the original target: "
										+ request.getBoundTarget());
							}
						}
					} else {
						handleResource(request, data);
					}
				} catch (Throwable e) {
					request.fireLoadFailure(e);
					Log.e(TAG, "error handling request " + request.getUri(), e);
				} finally {
					// Runs on every exit from the try, so equal requests waiting in the loop above
					// are always released.
					synchronized (mActiveRequests) {
						mActiveRequests.remove(request);
						mActiveRequests.notifyAll();
					}
				}

				if (DEBUG) Log.d(TAG, "finished request for: " + request.getUri());
			}
		};
	}

	public void emptyCache() {
		if (mCache != null) {
			mCache.clear();
		}
	}

	public void emptyPersistence() {
		if (mPersistence != null) {
			mPersistence.clear();
		}
	}

	public MemoryCache<T> getCache() {
		return mCache;
	}

	/**
	 * A Handler on the constructing thread, which subclasses can use to post work there.
	 */
	protected Handler getHandler() {
		return mHandler;
	}

	/**
	 * With a known length it reads 1 KiB chunks, never past totalSize, and throws if the stream
	 * ends early. A length of 0 returns an empty array. An unknown length is read to the end,
	 * reporting progress only once, and throws if the size passes Integer.MAX_VALUE.
	 */
	private byte[] readInputStreamProgressively(InputStream input, int totalSize, LoadRequest<T> request)
			throws IOException {
		byte[] data;
		request.fireLoadProgress(3, 1);

		if (totalSize > 0) {
			final byte[] buf = new byte[1024];
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			int curSize = 0;
			int readed;
			while (curSize < totalSize
					&& (readed = input.read(buf, 0, Math.min(buf.length, totalSize - curSize))) != -1) {
				bao.write(buf, 0, readed);
				curSize += readed;
				// Progress starts at half and climbs to full. For example, with a total of 4096,
				// the first 1024 bytes report 2560 and the last chunk reports 4096.
				request.fireLoadProgress(totalSize, (totalSize + curSize) >> 1);
			}
			if (curSize != totalSize)
				throw new IOException("Unexpected readed size. current: " + curSize + ", excepted: " + totalSize);
			data = bao.toByteArray();
		} else if (totalSize == 0) {
			return new byte[0];
		} else {
			final byte[] buf = new byte[1024];
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			long readedSize = 0;
			int readed;

			while ((readed = input.read(buf)) != -1) {
				readedSize += readed;
				if (readedSize > Integer.MAX_VALUE) {
					throw new IOException("content too large: " + (readedSize / 1048576) + " M");
				}
				bao.write(buf, 0, readed);
			}
			request.fireLoadProgress(readedSize, readedSize);
			if (readedSize > Integer.MAX_VALUE) {
				throw new IOException("content too large: " + (readedSize / 1048576) + " M");
			}
			data = bao.toByteArray();
		}
		return data;
	}

	/**
	 * skip falls back to reading one byte whenever the wrapped skip returns 0, so it returns fewer
	 * than n only at end of stream.
	 */
	private static class FlushedInputStream extends FilterInputStream {

		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0) {
					int byt = read();
					if (byt < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}

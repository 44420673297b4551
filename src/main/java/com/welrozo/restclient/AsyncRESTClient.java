package com.welrozo.restclient;

import android.content.Context;
import android.os.Handler;

import com.welrozo.httpimage.LinkedBlockingStack;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class is a RESTfull client of a server that use http protocol for doing the transport layer.
 * 
 */
public class AsyncRESTClient {

	/**
	 * Callback when an service operation was finished and there are data that
	 * are returned from the server and need to be interpreted by the
	 * application.
	 * 
	 */
	public static interface OnResponseListener {
		/**
		 * @param response
		 *            data that are returned from the server
		 */
		public void onResponse(Object response);
	}

	/**
	 * Callback when an service operation was finished and an error was
	 * encountered.
	 * 
	 */
	public static interface OnErrorListener {
		/**
		 * @param error
		 *            an exception that encapsulate the error
		 */
		public void onError(RESTException error);
	}

	/**
	 * Interface for the internal command pattern
	 * 
	 * @param <T>
	 *            type of the task result
	 */
	protected static interface SynchronousTask<T> {
		/**
		 * This method will run a task synchronously and must return the result
		 * 
		 * @return the result of the task
		 * @throws RESTException
		 *             if the task fails
		 */
		public T doTask() throws RESTException;
	}

	/**
	 * Create a new instance of an AsyncRESTClient with a supplied handler. Use
	 * this constructor to provide the handler from the UI thread of your
	 * application. All the async operation will call the callbacks in the
	 * handler thread
	 * 
	 * @param context
	 *            Android context
	 * @param handler
	 *            Handler instance that will be used to call callbacks from.
	 *            Typically, this will be bind to the UI thread handler
	 */
	public AsyncRESTClient(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		// Idle threads end after the keep-alive time, so a discarded client leaves none behind.
		mExecutor.allowCoreThreadTimeOut(true);
		// Without a handler, a new Handler() binds to the looper of the calling thread, so this
		// constructor must then be called on a thread that has a looper.
		if (mHandler == null) {
			mHandler = new Handler();
		}
	}

	/**
	 * Execute a request to the RESTful service asynchronously using an internal
	 * thread pool
	 * 
	 * @param command
	 *            the task to run
	 * @param l
	 *            a listener to be called on the finish of the operation
	 * @param el
	 *            a listener to be called when the operation fails
	 */
	public void asyncExecute(
			final SynchronousTask<? extends Object> command,
			final OnResponseListener l, final OnErrorListener el) {
		if (command == null) {
			return;
		}
		// The work queue is a LinkedBlockingStack from the httpimage package, which suggests the
		// most recently queued task may be taken first when all threads are busy.
		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					// The flag is checked before the task and again after it, so a cancel that
					// arrives while doTask runs still suppresses the callback, though the request
					// itself completes.
					if (mCanceled) {
						return;
					}
					Object resultValue = command.doTask();
					if (!mCanceled) {
						// Callbacks are posted to mHandler, never run on the pool thread, so
						// listeners may touch objects bound to the handler's thread.
						invokeCallbackOnHandler(mHandler, l, resultValue);
					}
				} catch (RESTException e) {
					if (!mCanceled) {
						invokeCallbackOnHandler(mHandler, el, e);
					}
				}
			}
		});
	}

	/**
	 * Cancel the current request to the RESTful service, thus stopping of
	 * calling the callbacks
	 */
	public void cancel() {
		// Cancellation applies to the whole client, not one request: every queued and later task
		// on this instance becomes a no-op, and the flag is never reset.
		mCanceled = true;
	}

	/**
	 * @return the mContext
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * Calls the callback in the provided handler.
	 * 
	 * @param h
	 *            Handler to forward the callback call
	 * @param l
	 *            callback to be called
	 * @param msg
	 *            returned data from the server
	 */
	private void invokeCallbackOnHandler(Handler h, final OnResponseListener l,
			final Object msg) {
		if (l != null) {
			h.post(new Runnable() {
				public void run() {
					l.onResponse(msg);
				}
			});
		}
	}

	/**
	 * Calls the callback in the provided handler.
	 * 
	 * @param h
	 *            Handler to forward the callback call
	 * @param l
	 *            callback to be called
	 * @param msg
	 *            exception that contains the error
	 */
	private void invokeCallbackOnHandler(Handler h, final OnErrorListener l,
			final RESTException msg) {
		if (l != null) {
			h.post(new Runnable() {
				public void run() {
					l.onError(msg);
				}
			});
		}
	}

	private Context mContext;
	private Handler mHandler;
	private ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(2, 4, 10,
			TimeUnit.SECONDS, new LinkedBlockingStack<Runnable>());
	/**
	 * Written by cancel() and read by pool threads, hence volatile.
	 */
	private volatile boolean mCanceled;
}

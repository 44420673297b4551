/*
 * Builds and sends one HTTP request from state collected on the instance, then turns the reply
 * into an object. Callers set the method, headers, parameters, files and an optional Authorizer,
 * then call request. It picks GET, HEAD or POST, moves any URL query into the parameters, lets the
 * Authorizer act on the client, and hands the work to a fresh HttpTransport that is released in
 * finally. The reply status goes through handleHttpError, and the body is decoded as UTF-8
 * (ungzipped when needed) and passed with its media type to the overridable handleApplicationData.
 * Each reply's Date header also updates a per-class clock offset read by secureTimeMillis.
 */
package com.welrozo.restclient;

import android.content.Context;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.util.EntityUtils;

public class RESTClient {
	public static final String HTTPGET = "GET";
	public static final String HTTPPOST = "POST";
	public static final String HTTPHEAD = "HEAD";

	private static final String TAG = "RESTClient";
	private static final boolean DEBUG = true;

	private Context mContext;
	private HttpTransport mHttpTransport;
	private String mHttpMethod;
	private Map<String, String> mRequestHeaders;
	private Map<String, Object> mFiles;
	private List<Parameter> mParameters;
	private String mUrl;
	private Authorizer mAuthorizer;

	/**
	 * Shared by all instances and keyed by runtime class name, so each subclass keeps its own
	 * offset; the synchronized wrapper lets requests on different threads update it.
	 */
	private static Map<String, Long> sDeltaToServerTime = Collections
			.synchronizedMap(new HashMap<String, Long>());

	public Context getContext() {
		return mContext;
	}

	public HttpTransport getHttpTransport() {
		return mHttpTransport;
	}

	public void setHttpTransport(HttpTransport httpTransport) {
		mHttpTransport = httpTransport;
	}

	/**
	 * Receives the UTF-8 body (null when there is no entity) and the media type (null without
	 * Content-Type); this base version returns the body string as is, and whatever it returns is
	 * what request returns.
	 */
	public Object handleApplicationData(String data, String type)
			throws RESTException {
		return data;
	}

	/**
	 * Only 200 passes, so other 2xx and 3xx codes also throw; 500 and 401 get their own codes and
	 * everything else gets ERRCODE_HTTP. It runs before the body is read, so an error reply's body
	 * never reaches handleApplicationData.
	 */
	public void handleHttpError(HttpResponse httpResponse)
			throws RESTException {
		int resp = httpResponse.getStatusLine().getStatusCode();
		switch (resp) {
		case 200:
			break;
		case 500:
			throw new RESTException(RESTException.ERRCODE_HTTP_SERVERERROR);
		case 401:
			throw new RESTException(RESTException.ERRCODE_HTTP_AUTHERROR);
		default:
			throw new RESTException(RESTException.ERRCODE_HTTP);
		}

	}

	public RESTClient(Context context) {
		// Holding the application context rather than the one passed in keeps the client from
		// pinning a shorter-lived context such as an Activity.
		mContext = context.getApplicationContext();
	}

	public Object request(String url) throws RESTException {

		// A new transport is made for each call; finally releases it and clears the field, so
		// getHttpTransport returns null outside a request.
		setHttpTransport(new HttpTransport(mContext));

		if (mHttpMethod == null) {
			mHttpMethod = HTTPGET;
		}

		// Files force POST whatever method was set, because only doPost takes them.
		if (!HTTPPOST.equals(mHttpMethod) && mFiles != null
				&& mFiles.size() > 0) {
			mHttpMethod = HTTPPOST;
		}

		Uri u = Uri.parse(url);
		String queryParamsString = u.getQuery();
		if (queryParamsString == null) {
			mUrl = url;
		} else {

			// For a URL ending in path?a=1&b=2, the parameters a=1 and b=2 are added (skipping any
			// equal to one already held) and mUrl keeps only scheme, authority and path.
			List<Parameter> parsedParameter = Utils
					.parseURLEncodedParameters(queryParamsString);

			for (Parameter param : parsedParameter) {
				addParameter(param);
			}

			// keep the url without its query, the query goes into the parameters
			try {
				// If the URI cannot be rebuilt, the exception is ignored and mUrl keeps the value
				// it had before this call.
				URI newUri = new URI(u.getScheme(), u.getAuthority(),
						u.getPath(), null, null);
				mUrl = newUri.toString();
			} catch (URISyntaxException e) {

			}

		}

		// The Authorizer runs after the URL and parameters are settled, so it can read getUrl and
		// getParameters and add headers or parameters before sending.
		if (mAuthorizer != null) {
			mAuthorizer.authorize(this);
		}

		HttpResponse httpResponse = null;
		try {
			Log.d(TAG, "httptransport = " + mHttpTransport);
			// Any method other than GET, POST and HEAD sends nothing and leaves httpResponse null.
			if (HTTPGET.equals(mHttpMethod)) {
				httpResponse = mHttpTransport.doGet(mUrl, mParameters,
						mRequestHeaders);
			} else if (HTTPHEAD.equals(mHttpMethod)) {
				httpResponse = mHttpTransport.doHead(mUrl, mParameters,
						mRequestHeaders);
			} else if (HTTPPOST.equals(mHttpMethod)) {
				if (mFiles != null && mFiles.size() > 0) {
					// POST, like GET, uses the stripped mUrl: the query is already in mParameters.
					httpResponse = mHttpTransport.doPost(mUrl, mParameters,
							mFiles, mRequestHeaders);
				} else {
					httpResponse = mHttpTransport.doPost(mUrl, mParameters,
							mRequestHeaders);
				}
			}

			if (DEBUG) {
				Log.i(TAG, "StatusLine : " + httpResponse.getStatusLine());
				Header[] allHeaders = httpResponse.getAllHeaders();
				for (Header hd : allHeaders) {
					Log.i(TAG, hd.toString());
				}

			}

			// Date is read before the status check, so error replies also update the offset. For
			// example, if local time is 10 000 ms ahead of the server, the delta is 10 000 and
			// secureTimeMillis subtracts it back. An unparsable Date only prints a stack trace.
			Header timeHeader = httpResponse.getFirstHeader("Date");
			if (timeHeader != null) {
				Date responseTime;
				try {
					responseTime = DateUtils.parseDate(timeHeader.getValue());
					long deltaToServerTime = System.currentTimeMillis()
							- responseTime.getTime();
					sDeltaToServerTime.put(this.getClass().getName(),
							deltaToServerTime);
				} catch (DateParseException e) {
					e.printStackTrace();
				}
			}

			handleHttpError(httpResponse);

			// A HEAD reply has no entity; its data is then null.
			HttpEntity entity = httpResponse.getEntity();
			String responseData = null;

			// With no gzip encoding, EntityUtils uses the charset from Content-Type and falls back
			// to UTF-8 when there is none.
			Header ceheader = entity == null ? null : entity.getContentEncoding();

			if (ceheader != null && ceheader.getValue() != null
					&& ceheader.getValue().contains("gzip")) {
				InputStream is = AndroidHttpClient.getUngzippedContent(entity);

				byte[] buff = readInputStream(is);
				is.close();
				responseData = new String(buff, "utf-8");

			} else if (entity != null) {
				responseData = EntityUtils.toString(entity, "utf-8");
			}

			if (DEBUG) {
				Log.i(TAG, "" + responseData);
			}

			Header contentTypeHeader = httpResponse.getFirstHeader("Content-Type");
			// The first element's name is the media type; with no Content-Type header it is null.
			String mediaType = contentTypeHeader == null ? null : contentTypeHeader.getElements()[0].getName();

			return handleApplicationData(responseData, mediaType);

		} catch (IOException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_NETWORK);
		} finally {
			// Runs on success and on every failure, so the transport is released once per request.
			getHttpTransport().release();
			setHttpTransport(null);
		}

	}

	public String getUrl() {
		return mUrl;
	}

	public String getHttpMethod() {
		return mHttpMethod;
	}

	public void setHttpMethod(String method) {
		mHttpMethod = method;
	}

	/**
	 * Adding the same name again replaces the earlier file.
	 */
	public void addFile(String name, Object file) {
		if (mFiles == null) {
			mFiles = new HashMap<String, Object>();
		}

		mFiles.put(name, file);
	}

	/**
	 * Duplicates are judged by Parameter.equals, so the first of two equal parameters is kept;
	 * nothing clears this list, so it carries over between request calls on one instance.
	 */
	public void addParameter(Parameter p) {
		if (mParameters == null) {
			mParameters = new ArrayList<Parameter>();
		}

		if (!mParameters.contains(p)) {
			mParameters.add(p);
		}

	}

	/**
	 * A null or empty name or value is dropped without notice, unlike the numeric overloads, which
	 * always add.
	 */
	public void addParameter(String name, String value) {

		if (TextUtils.isEmpty(name)) {
			return;
		}

		if (TextUtils.isEmpty(value)) {
			return;
		}

		Parameter p = new Parameter(name, value);
		addParameter(p);
	}

	public void addParameter(String name, int value) {
		Parameter p = new Parameter(name, value + "");
		addParameter(p);
	}

	public void addParameter(String name, long value) {
		Parameter p = new Parameter(name, value + "");
		addParameter(p);
	}

	/**
	 * Booleans are sent as 1 or 0.
	 */
	public void addParameter(String name, boolean value) {
		addParameter(name, value ? 1 : 0);
	}

	public List<Parameter> getParameters() {
		return mParameters;
	}

	/**
	 * Each header name maps to one value, so a later call with the same name overwrites it.
	 */
	public void addHeader(String name, String header) {
		if (mRequestHeaders == null) {
			mRequestHeaders = new HashMap<String, String>();
		}
		mRequestHeaders.put(name, header);
	}

	public Authorizer getAuthorizer() {
		return mAuthorizer;
	}

	public void setAuthorizer(Authorizer authorizer) {
		mAuthorizer = authorizer;
	}

	/**
	 * Stores local time minus server time, then takes it from local time to give the server's clock.
	 */
	public long secureTimeMillis() {
		Long delta = sDeltaToServerTime.get(this.getClass().getName());
		long currentTime = System.currentTimeMillis();
		if (delta != null) {
			currentTime -= delta;
		}

		return currentTime;

	}

	/**
	 * Looks up the offset by the given class's exact name, so it matches replies received by
	 * instances of that class; before any reply it returns plain local time.
	 */
	public static long secureTimeMillis(
			Class<? extends RESTClient> c) {
		Long delta = sDeltaToServerTime.get(c.getName());
		long currentTime = System.currentTimeMillis();
		if (delta != null) {
			currentTime -= delta;
		}

		return currentTime;

	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1 and returns all bytes; a total
	 * above Integer.MAX_VALUE becomes an IOException giving the size in megabytes.
	 */
	private byte[] readInputStream(InputStream is) throws IOException {

		long size = 0;

		byte[] buff = new byte[1024];

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		int i = 0;
		while ((i = is.read(buff)) != -1) {
			os.write(buff, 0, i);
			size += i;
		}

		if (size > Integer.MAX_VALUE) {
			throw new IOException("content too large: " + (size / (1024 * 1024))
					+ " M");
		}

		return os.toByteArray();

	}

}

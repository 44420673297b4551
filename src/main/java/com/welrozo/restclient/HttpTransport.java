/*
 * Sends GET, HEAD and POST requests through one AndroidHttpClient created per instance, copying
 * the caller's headers onto each request. GET and HEAD put the parameters, joined by "&", into the
 * query string. One POST form sends them as a URL-encoded body, and the other switches to a
 * multipart body when file or byte-array entities are given. Each method returns the raw
 * HttpResponse and turns any IOException into a RESTException with ERRCODE_NETWORK. release()
 * closes the shared client, so it belongs after the last request.
 */
package com.welrozo.restclient;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * This class do the transport layer for the RESTful http services.
 * 
 */
public class HttpTransport {
	public static final String CONTENT_TYPE_JSON = "application/json";
	public static final String CONTENT_TYPE_XML = "application/xml";
	public static final String CONTENT_TYPE_RAW = "application/octet-stream";
	public static final String CONTENT_TYPE_URLENCODED = "application/x-www-form-urlencoded";

	public static final String CONTENT_CHARSET_UTF8 = "utf-8";

	/**
	 * Create an instance of HttpTransport
	 * 
	 * @param context
	 *            Android context
	 */
	public HttpTransport(Context context) {
		// A null user agent is passed, so no custom User-Agent is set.
		mInternalClient = AndroidHttpClient.newInstance(null, context);

	}

	@SuppressWarnings("resource")
	public HttpResponse doGet(String url, List<Parameter> queries,
			Map<String, String> headers) throws RESTException {

		String q = Utils.joinComponentsByString(queries, "&");
		if (!TextUtils.isEmpty(q)) {
			url = String.format("%s?%s", url, q);
		}
		HttpGet request = new HttpGet(url);
		Log.i(TAG, url);
		try {
			// Adds an Accept-Encoding header for gzip, so the returned body may be compressed and
			// is best read through AndroidHttpClient.getUngzippedContent.
			AndroidHttpClient.modifyRequestToAcceptGzipResponse(request);
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					// addHeader appends rather than replaces, so a caller header with an existing
					// name is sent twice.
					request.addHeader(e.getKey(), e.getValue());
				}
			}
			// Logging runs after the caller's headers are added, so they are logged along with the
			// gzip header.
			for (Header h : request.getAllHeaders()) {
				// credentials are not written to the log
				if (!"Authorization".equalsIgnoreCase(h.getName())) {
					Log.i(TAG, h.toString());
				}
			}
			// The response is returned unread, and a non-2xx status is not treated as an error
			// here; the caller checks the status and consumes the entity.
			return mInternalClient.execute(request);
		} catch (IOException e) {
			e.printStackTrace();
			// Every I/O failure is reported with one code, ERRCODE_NETWORK, so the cause is only
			// visible in the printed stack trace.
			throw new RESTException(RESTException.ERRCODE_NETWORK);
		}
	}

	/**
	 * Sends the parameters in the query like doGet; the reply carries headers only.
	 */
	@SuppressWarnings("resource")
	public HttpResponse doHead(String url, List<Parameter> queries,
			Map<String, String> headers) throws RESTException {
		String q = Utils.joinComponentsByString(queries, "&");
		if (!TextUtils.isEmpty(q)) {
			url = String.format("%s?%s", url, q);
		}
		// Unlike GET, no gzip header is requested and nothing is logged.
		HttpHead request = new HttpHead(url);
		try {
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					request.addHeader(e.getKey(), e.getValue());
				}
			}
			return mInternalClient.execute(request);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_NETWORK);
		}
	}

	@SuppressWarnings("resource")
	public HttpResponse doPost(String url, List<Parameter> params,
			Map<String, String> headers) throws RESTException {

		HttpPost request = new HttpPost(url);
		Log.i(TAG, url);
		try {
			AndroidHttpClient.modifyRequestToAcceptGzipResponse(request);
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					request.addHeader(e.getKey(), e.getValue());
				}
			}
			for (Header h : request.getAllHeaders()) {
				// credentials are not written to the log
				if (!"Authorization".equalsIgnoreCase(h.getName())) {
					Log.i(TAG, h.toString());
				}
			}

			// The body is only set when there are parameters; otherwise the POST is sent with no
			// entity.
			String q = Utils.joinComponentsByString(params, "&");
			if (!TextUtils.isEmpty(q)) {
				StringEntity reqEntity = new StringEntity(q);
				// Marks the body as form data, replacing the entity's default content type.
				reqEntity.setContentType(CONTENT_TYPE_URLENCODED);
				request.setEntity(reqEntity);
			}
			// Only the parameter names are logged, so a password or token value stays out of the log.
			if (params != null) {
				for (Parameter p : params) {
					Log.i(TAG, p.getName());
				}
			}

			return mInternalClient.execute(request);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_NETWORK);
		}
	}

	@SuppressWarnings("resource")
	public HttpResponse doPost(String url, List<Parameter> params,
			Map<String, Object> entities, Map<String, String> headers)
			throws RESTException {
		// Null or empty entities fall back to the URL-encoded form, so the multipart path always
		// has at least one file or byte-array part.
		if (entities == null || entities.size() == 0) {
			return this.doPost(url, params, headers);
		}

		HttpPost request = new HttpPost(url);
		Log.i(TAG, url);

		try {
			AndroidHttpClient.modifyRequestToAcceptGzipResponse(request);
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					request.addHeader(e.getKey(), e.getValue());
				}
			}
			for (Header h : request.getAllHeaders()) {
				// credentials are not written to the log
				if (!"Authorization".equalsIgnoreCase(h.getName())) {
					Log.i(TAG, h.toString());
				}
			}

			MultipartEntity mpEntity = new MultipartEntity();

			// On this path params must not be null, since the loop reads it directly; each
			// parameter becomes a UTF-8 text part.
			for (Parameter p : params) {
				StringBody value = new StringBody(p.getValue(),
						Charset.forName(CONTENT_CHARSET_UTF8));
				FormBodyPart fbp = new FormBodyPart(p.getName(), value);
				mpEntity.addPart(fbp);
			}

			for (Map.Entry<String, Object> entity : entities.entrySet()) {
				String name = entity.getKey();
				ContentBody fileBody = null;
				Object value = entity.getValue();
				// File values go out as octet-stream file parts and byte arrays as parts with a
				// fixed file name. Any other type throws IllegalArgumentException, which is not
				// caught here and reaches the caller unwrapped.
				if (value instanceof File) {
					File f = (File) value;
					fileBody = new FileBody(f, CONTENT_TYPE_RAW);
				} else if (value instanceof byte[]) {
					byte[] data = (byte[]) value;
					fileBody = new ByteArrayBody(data, "unkown");
				} else {
					throw new IllegalArgumentException(
							"unsupported data type "
									+ value.getClass().getName());
				}

				FormBodyPart fbp = new FormBodyPart(name, fileBody);
				mpEntity.addPart(fbp);
			}

			// The multipart entity supplies the Content-Type header with its boundary, so none is
			// set by hand.
			request.setEntity(mpEntity);

			return mInternalClient.execute(request);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_NETWORK);
		}
	}

	public void release() {
		mInternalClient.close();
	}

	private static String TAG = "HttpTransport";
	private AndroidHttpClient mInternalClient;
	private static final boolean DEBUG = true;

}

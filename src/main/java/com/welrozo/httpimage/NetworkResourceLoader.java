package com.welrozo.httpimage;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Fetches a request's URI with an HTTP GET; the caller reads and closes the response's content.
 */
public class NetworkResourceLoader {

	private final HttpClient mClient = HttpClientBuilder.create()
			.disableContentCompression().setMaxConnPerRoute(8).setMaxConnTotal(16).build();

	public HttpResponse load(LoadRequest<?> request) throws IOException {
		return mClient.execute(new HttpGet(request.getUri()));
	}
}

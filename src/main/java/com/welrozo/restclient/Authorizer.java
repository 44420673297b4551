package com.welrozo.restclient;

/**
 * Specifies a general interface for different authorization methods.
 * 
 */
public interface Authorizer {

	/**
	 * Selects whether credentials go into an HTTP header or into the request parameters.
	 */
	public static enum AuthInsertionType {
		HEADER, QUERY
	}

	public void authorize(RESTClient request);
}

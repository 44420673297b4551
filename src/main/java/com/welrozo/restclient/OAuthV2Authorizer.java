package com.welrozo.restclient;

/**
 * Implement the OAuth 2.0 authorization protocol
 * 
 */
public class OAuthV2Authorizer implements Authorizer {

	public OAuthV2Authorizer(OAuthV2Token token) {
		this.mToken = token;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welrozo.restclient.Authorizer#authorize(com.welrozo.restclient.
	 * RESTClient)
	 */
	@Override
	public void authorize(RESTClient request) {
		// The access token goes into request parameters; mToken must not be null or this throws
		// NullPointerException.
		request.addParameter("oauth_version", "2.a");
		// The client secret is stored but not sent by this method.
		request.addParameter("oauth_consumer_key", mClientId);
		request.addParameter("access_token", mToken.getAccessToken());
	}

	/**
	 * @return the mClientId
	 */
	public String getClientId() {
		return mClientId;
	}

	/**
	 * @param clientId
	 *            the mClientId to set
	 */
	public void setClientId(String clientId) {
		this.mClientId = clientId;
	}

	/**
	 * @return the mClientSecret
	 */
	public String getClientSecret() {
		return mClientSecret;
	}

	/**
	 * @param clientSecret
	 *            the mClientSecret to set
	 */
	public void setClientSecret(String clientSecret) {
		this.mClientSecret = clientSecret;
	}

	/**
	 * @return the mToken
	 */
	public OAuthV2Token getToken() {
		return mToken;
	}

	/**
	 * @param token
	 *            the mToken to set
	 */
	public void setToken(OAuthV2Token token) {
		this.mToken = token;
	}

	private OAuthV2Token mToken;
	private String mClientId;
	private String mClientSecret;
}

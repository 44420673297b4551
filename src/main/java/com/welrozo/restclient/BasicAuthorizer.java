package com.welrozo.restclient;

import android.util.Base64;

/**
 * Basic authorization method
 * 
 */
public class BasicAuthorizer implements Authorizer {

	private BasicToken mToken;

	public BasicAuthorizer(BasicToken token) {
		setToken(token);
	}

	/**
	 * @return the mToken
	 */
	public BasicToken getToken() {
		return mToken;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welrozo.restclient.Authorizer#authorize(com.welrozo.restclient.
	 * RESTClient)
	 */
	@Override
	public void authorize(RESTClient request) {
		if (mToken != null) {
			// Credentials are joined as "username:password"; a null field becomes the text "null".
			String usrpass = mToken.getUsername() + ":" + mToken.getPassword();
			request.addHeader("Authorization",
					"Basic "
							+ Base64.encodeToString(usrpass.getBytes(),
									Base64.NO_WRAP));
		}
	}

	/**
	 * @param token
	 *            the mToken to set
	 */
	public void setToken(BasicToken token) {
		this.mToken = token;
	}
}

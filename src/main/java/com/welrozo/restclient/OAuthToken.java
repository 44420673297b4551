package com.welrozo.restclient;

import android.text.TextUtils;

/**
 * OAuth 1.0 token
 * 
 */
public class OAuthToken extends AuthToken {

	/**
	 * @param accessToken
	 *            the accessToken to set
	 */
	public void setAccessToken(String accessToken) {
		// The key names here are the ones stored in SharedPreferences; changing them makes saved
		// tokens unreadable.
		put("accesstoken", accessToken);
	}

	/**
	 * @return the accessToken
	 */
	public String getAccessToken() {
		return (String) get("accesstoken");
	}

	/**
	 * @param accessSecret
	 *            the accessSecret to set
	 */
	public void setAccessSecret(String accessSecret) {
		put("accesssecret", accessSecret);
	}

	/**
	 * @return the accessSecret
	 */
	public String getAccessSecret() {
		return (String) get("accesssecret");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welrozo.restclient.AuthToken#isValid()
	 */
	@Override
	public boolean isValid() {
		// Valid as soon as an access token is present; no expiry is checked.
		return !TextUtils.isEmpty(getAccessToken());
	}
}

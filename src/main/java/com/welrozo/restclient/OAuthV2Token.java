package com.welrozo.restclient;

import android.text.TextUtils;

import java.util.Date;

/**
 * OAuth 2.0 token
 * 
 */
public class OAuthV2Token extends AuthToken {

	/**
	 * @return the accessToken
	 */
	public String getAccessToken() {
		return (String) get("accesstoken");
	}

	/**
	 * @param accessToken
	 *            the accessToken to set
	 */
	public void setAccessToken(String accessToken) {
		put("accesstoken", accessToken);
	}

	/**
	 * @return the refreshToken
	 */
	public String getRefreshToken() {
		return (String) get("refreshtoken");
	}

	/**
	 * @param refreshToken
	 *            the refreshToken to set
	 */
	public void setRefreshToken(String refreshToken) {
		put("refreshtoken", refreshToken);
	}

	/**
	 * @return the expireDate
	 */
	public Date getExpireDate() {
		// null when no expire date is stored.
		Long expireDate = (Long) get("expiredate");
		return expireDate == null ? null : new Date(expireDate);
	}

	/**
	 * @param expireDate
	 *            the expireDate to set
	 */
	public void setExpireDate(Date expireDate) {
		if(expireDate != null) {
			// A null date is ignored rather than clearing a stored one.
			put("expiredate", expireDate.getTime());
		}
	}

	/**
	 * @return the refreshTokenExpireDate
	 */
	public Date getRefreshTokenExpireDate() {
		Long refreshTokenExpireDate = (Long) get("refreshtokenexpiredate");
		return refreshTokenExpireDate == null ? null : new Date(refreshTokenExpireDate);
	}

	/**
	 * @param refreshTokenExpireDate
	 *            the refreshTokenExpireDate to set
	 */
	public void setRefreshTokenExpireDate(Date refreshTokenExpireDate) {
		// Unlike setExpireDate, a null date here throws NullPointerException.
		put("refreshtokenexpiredate", refreshTokenExpireDate.getTime());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welrozo.restclient.AuthToken#isValid()
	 */
	@Override
	public boolean isValid() {
		if (TextUtils.isEmpty(getAccessToken())) {
			return false;
		}
		// An expired access token still counts as valid while a refresh token exists and has not
		// expired; a token or refresh token with no expire date stored does not expire.
		Date expireDate = getExpireDate();
		if (expireDate != null && expireDate.before(new Date())) {
			if (TextUtils.isEmpty(getRefreshToken())) {
				return false;
			}
			Date refreshTokenExpireDate = getRefreshTokenExpireDate();
			if (refreshTokenExpireDate != null && refreshTokenExpireDate.before(new Date())) {
				return false;
			}
		}
		return true;
	}

}

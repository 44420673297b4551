package com.welrozo.restclient;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implement the OAuth 1.0 authorization protocol
 * 
 */
public class OAuthAuthorizer implements Authorizer {

	public OAuthAuthorizer(OAuthToken token) {
		this.mToken = token;
		this.mRnd = new SecureRandom();
		mInsertionType = AuthInsertionType.HEADER;
	}

	/**
	 * @return the mToken
	 */
	public OAuthToken getToken() {
		return mToken;
	}

	/**
	 * @param mToken
	 *            the mToken to set
	 */
	public void setToken(OAuthToken mToken) {
		this.mToken = mToken;
	}

	/**
	 * @return the mInsertionType
	 */
	public AuthInsertionType getInsertionType() {
		return mInsertionType;
	}

	/**
	 * @param mInsertionType
	 *            the mInsertionType to set
	 */
	public void setInsertionType(AuthInsertionType mInsertionType) {
		this.mInsertionType = mInsertionType;
	}

	/**
	 * Set the consumer key (public key for the client authorized by the server
	 * admins)
	 * 
	 * @param consumerKey
	 */
	public void setConsumerKey(String consumerKey) {
		mConsumerKey = consumerKey;
	}

	/**
	 * Set the consumer secret (private key of the client authorized by the
	 * server admins)
	 * 
	 * @param consumerSecret
	 */
	public void setConsumerSecret(String consumerSecret) {
		mConsumerSecret = consumerSecret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welrozo.restclient.Authorizer#authorize(com.welrozo.restclient.
	 * RESTClient)
	 */
	@Override
	public void authorize(RESTClient request) {
		// Nonce and timestamp must be made once and shared by the signature and the emitted oauth
		// fields, or the server's recomputed signature will not match.
		String nonce = generateNonce();
		String timestamp = generateTimestamp();
		String norm = normalizeParameters(request.getParameters(), nonce,
				timestamp);
		String sb = getSignatureBaseString(request.getUrl(),
				request.getHttpMethod(), norm);
		// The base string holds the parameter values, so only the method and URL are logged.
		Log.i(TAG, "Signing: " + request.getHttpMethod() + " " + request.getUrl());
		// The signing key is "consumerSecret&tokenSecret"; the trailing "&" is kept even when
		// there is no token secret.
		String key = Utils.urlEncode(mConsumerSecret) + "&";
		if (mToken != null && mToken.getAccessSecret() != null) {
			key += Utils.urlEncode(mToken.getAccessSecret());
		}
		String signature = sign(sb, key);
		// In QUERY mode the oauth fields are added to the request parameters only after signing,
		// so they are not signed twice.
		if (mInsertionType == AuthInsertionType.QUERY) {
			request.addParameter("oauth_version", "1.0");
			request.addParameter("oauth_consumer_key", mConsumerKey);
			if (mToken != null && mToken.getAccessToken() != null) {
				request.addParameter("oauth_token", mToken.getAccessToken());
			}
			request.addParameter("oauth_signature_method", "HMAC-SHA1");
			request.addParameter("oauth_signature", signature);
			request.addParameter("oauth_timestamp", timestamp);
			request.addParameter("oauth_nonce", nonce);
		} else if (mInsertionType == AuthInsertionType.HEADER) {
			// Header values are URL-encoded and quoted, e.g. oauth_nonce="1A2B3C4D".
			StringBuffer oauthHeader = new StringBuffer("OAuth oauth_version=\"1.0\"");
			oauthHeader.append(", oauth_consumer_key=\""
					+ Utils.urlEncode(mConsumerKey) + "\"");
			if (mToken != null && mToken.getAccessToken() != null) {
				oauthHeader.append(", oauth_token=\""
						+ Utils.urlEncode(mToken.getAccessToken()) + "\"");
			}
			oauthHeader.append(", oauth_signature_method=\"HMAC-SHA1\"");
			oauthHeader.append(", oauth_signature=\"" + Utils.urlEncode(signature)
					+ "\"");
			oauthHeader.append(", oauth_timestamp=\"" + Utils.urlEncode(timestamp)
					+ "\"");
			oauthHeader.append(", oauth_nonce=\"" + Utils.urlEncode(nonce)
					+ "\"");
			request.addHeader("Authorization", oauthHeader.toString());
		}
	}

	/**
	 * This methods generates the timestamp
	 * 
	 * @return the timestamp used for the actual signature
	 */
	private String generateTimestamp() {
		// OAuth timestamps are in seconds.
		return "" + System.currentTimeMillis() / 1000;
	}

	/**
	 * This method generates a nonce, which in this implementation is a
	 * hex-encoded string of 4 random octets
	 * 
	 * @return the nonce used for the actual signature
	 */
	private String generateNonce() {
		// Four random bytes give eight hex digits, e.g. bytes 0x1A,0x2B,0x3C,0x4D give "1A2B3C4D".
		byte[] result = new byte[4];
		mRnd.nextBytes(result);
		return String.format("%02X%02X%02X%02X", result[0], result[1],
				result[2], result[3]);
	}

	/**
	 * This method signs the string with a secret key using HMAC-SHA1 algorithm
	 * 
	 * @param str
	 *            the string to be signed
	 * @param key
	 *            the key used for generating the signature
	 * @return a Base64 encoded string that represents the signature
	 */
	private String sign(String str, String key) {
		try {
			String algo = "HmacSHA1";
			Mac mac = Mac.getInstance(algo);
			SecretKeySpec secret = new SecretKeySpec(key.getBytes(), algo);
			mac.init(secret);
			byte[] rawDataSig = mac.doFinal(str.getBytes());
			return new String(Base64.encode(rawDataSig, Base64.NO_WRAP));
		} catch (Exception e) {
			// Any signing failure yields null, which is then placed in the signature field.
			return null;
		}
	}

	/**
	 * Create a signature base string according to the OAuth 1.0a spec.
	 * 
	 * @param httpMethod
	 *            The MethodType this signature is for.
	 * 
	 * @return The signature base string.
	 */
	private String getSignatureBaseString(String baseUrl, String httpMethod,
			String normalizedParameters) {

		// Only the scheme and host are lowercased before signing; the path keeps its case.
		int pathStart = baseUrl.indexOf('/', baseUrl.indexOf("://") + 3);
		String lowercaseURI = pathStart == -1 ? baseUrl.toLowerCase()
				: baseUrl.substring(0, pathStart).toLowerCase() + baseUrl.substring(pathStart);
		int indexOfHash = lowercaseURI.indexOf("#");
		int indexOfQM = lowercaseURI.indexOf("?");

		// A missing "#" or "?" maps to MAX_VALUE so Math.min picks whichever is present; with
		// neither, the URL is kept whole.
		int hashEnd = (indexOfHash == -1) ? (Integer.MAX_VALUE) : indexOfHash;
		int queryEnd = (indexOfQM == -1) ? (Integer.MAX_VALUE) : indexOfQM;

		int minIndex = Math.min(hashEnd, queryEnd);

		if (minIndex < lowercaseURI.length()) {
			lowercaseURI = lowercaseURI.substring(0, minIndex);
		}

		Uri uri = Uri.parse(lowercaseURI);
		if (uri.getScheme().equals("http") && uri.getPort() == 80) {
			lowercaseURI = lowercaseURI.replace(":80", "");
		} else if (uri.getScheme().equals("https") && uri.getPort() == 443) {
			lowercaseURI = lowercaseURI.replace(":443", "");
		}

		return String.format("%s&%s&%s", httpMethod,
				Utils.urlEncode(lowercaseURI),
				Utils.urlEncode(normalizedParameters));
	}

	/**
	 * Normalize the parameters according to the OAuth 1.0a spec.
	 * 
	 * @param params
	 *            The request parameters.
	 * @param nonce
	 *            The nonce. See generateNonce();
	 * @param timestamp
	 *            The timestamp. See generateTimestamp();
	 * @return The normalized parameters
	 */
	private String normalizeParameters(List<Parameter> params, String nonce,
			String timestamp) {

		List<Parameter> normalizedParameters = new ArrayList<Parameter>();
		if (params != null) {
			normalizedParameters.addAll(params);
		}

		normalizedParameters.add(new Parameter("oauth_version", "1.0"));
		normalizedParameters.add(new Parameter("oauth_consumer_key",
				mConsumerKey));
		normalizedParameters.add(new Parameter("oauth_signature_method",
				"HMAC-SHA1"));
		normalizedParameters.add(new Parameter("oauth_timestamp", timestamp));
		normalizedParameters.add(new Parameter("oauth_nonce", nonce));
		if (mToken != null && mToken.getAccessToken() != null) {
			normalizedParameters.add(new Parameter("oauth_token", mToken
					.getAccessToken()));
		}

		// Sorting relies on Parameter.compareTo: by name, then by value.
		Collections.sort(normalizedParameters);

		return Utils.joinComponentsByString(normalizedParameters, "&");
	}

	private OAuthToken mToken;
	private SecureRandom mRnd;
	private AuthInsertionType mInsertionType;
	private String mConsumerKey;
	private String mConsumerSecret;

	private static final String TAG = "OAuthAuthorizer";

}

/*
 * Carries a numeric code from the negative ERRCODE constants, an optional message and an optional
 * extra object describing the error; all three constructors route through the setters.
 */
package com.welrozo.restclient;

public class RESTException extends Exception {
	private static final long serialVersionUID = -5221672984165246549L;

	public static final int ERRCODE_UNKONWN = -1;
	public static final int ERRCODE_NETWORK = -2;
	public static final int ERRCODE_HTTP = -3;
	public static final int ERRCODE_HTTP_SERVERERROR = -4;
	public static final int ERRCODE_HTTP_AUTHERROR = -5;
	public static final int ERRCODE_APP_PARSING = -6;

	private Object mExtraErrorDescription;
	private int mErrorCode;
	private String mMessage;

	public Object getExtraErrorDescription() {
		return mExtraErrorDescription;
	}

	public void setmExtraErrorDescription(Object extraErrorDescription) {
		this.mExtraErrorDescription = extraErrorDescription;
	}

	public RESTException(int errorcode) {
		this(errorcode, null, null);
	}

	public RESTException(int errorcode, String message) {
		this(errorcode, message, null);
	}

	public RESTException(int errorcode, String message, Object extraDescription) {
		setErrorCode(errorcode);
		setMessage(message);
		setmExtraErrorDescription(extraDescription);
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(int errorcode) {
		this.mErrorCode = errorcode;
	}
	
	/**
	 * Returns only the message given to the constructor or setMessage, or null if none, since the
	 * Exception superclass message is never set.
	 */
	@Override
	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}
}

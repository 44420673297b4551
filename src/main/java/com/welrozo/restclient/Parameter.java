package com.welrozo.restclient;

import android.text.TextUtils;

import org.apache.http.message.BasicNameValuePair;

/**
 * This represents a parameter passed in url or http body for http protocol and
 * RESTful services.
 * 
 */
public class Parameter extends BasicNameValuePair implements
		Comparable<Parameter> {

	public Parameter(String name, String value) {
		super(name, value);
	}

	public String toURLEncodedString() {
		StringBuffer sb = new StringBuffer();
		// Empty or null values yield "name=" with nothing after it, keeping the name.
		if (TextUtils.isEmpty(getValue())) {
			sb.append(Utils.urlEncode(getName())).append("=");
		} else {
			sb.append(Utils.urlEncode(getName())).append("=")
					.append(Utils.urlEncode(getValue()));
		}
		return sb.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Parameter param) {
		int result = getName().compareTo(param.getName());
		if (0 == result) {
			// Throws NullPointerException when names are equal and either value is null.
			result = getValue().compareTo(param.getValue());
		}
		return result;
	}
}

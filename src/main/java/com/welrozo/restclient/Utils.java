package com.welrozo.restclient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Utils {

	/**
	 * Percent-encodes as RFC 3986 and OAuth 1.0 signing need it: unreserved characters are kept,
	 * a space becomes %20 and hex digits are upper case. null encodes as "".
	 */
	public static String urlEncode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20")
					.replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Joins each parameter's name=value form with the separator; "" for a null or empty list.
	 */
	public static String joinComponentsByString(List<Parameter> params,
			String separator) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Parameter p : params) {
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(p.toURLEncodedString());
			}
		}
		return sb.toString();
	}

	/**
	 * Splits a query such as "a=1&b=x%20y" into decoded parameters.
	 */
	public static List<Parameter> parseURLEncodedParameters(String query) {
		List<Parameter> result = new ArrayList<Parameter>();
		if (query == null) {
			return result;
		}
		try {
			for (String pair : query.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				result.add(new Parameter(URLDecoder.decode(name, "UTF-8"),
						URLDecoder.decode(value, "UTF-8")));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}
}

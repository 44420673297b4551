/*
 * Offers a check for whether a JSON key holds a usable, non-null value before it is read.
 */
package com.welrozo.urc.restclient;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {
	
	/**
	 * True only when the key exists and is not JSONObject.NULL: {"a":null} gives false, {"a":""}
	 * gives true.
	 */
	public static boolean canParse( JSONObject json, String key ) throws JSONException {
		if (json.has(key)) {
			Object obj = json.get(key);
			if (obj!=null && !JSONObject.NULL.equals(obj)) {
				return true;
			}
		}
		return false;
	}
	
}

package com.welrozo.urc.restclient;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One programme guide entry; only the base id and name are read.
 */
public class EPG extends UrcObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public EPG(JSONObject json) throws JSONException {
		super(json);
	}

	public static EPG parseEPG(JSONObject jsonObject) throws JSONException {
		return new EPG(jsonObject);
	}
}

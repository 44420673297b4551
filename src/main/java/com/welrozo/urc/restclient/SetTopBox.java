package com.welrozo.urc.restclient;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A set-top box model the user can choose; only the base id and name are read.
 */
public class SetTopBox extends UrcObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public SetTopBox() {
	}

	public SetTopBox(JSONObject json) throws JSONException {
		super(json);
	}
}

package com.welrozo.urc.restclient;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A province or city: the id and name of UrcObject, its area code from "number" and an optional
 * alias.
 */
public class Location extends UrcObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;
	private String alias;

	public Location() {
	}

	public Location(int code, String name) {
		setCode(code);
		setName(name);
	}

	public Location(JSONObject json) throws JSONException {
		super(json);
		setCode(json.getInt("number"));
		if (JSONHelper.canParse(json, "alias")) {
			setAlias(json.getString("alias"));
		}
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}

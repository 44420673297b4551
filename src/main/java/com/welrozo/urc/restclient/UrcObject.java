package com.welrozo.urc.restclient;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the objects the URC service returns: an id and a name, read from "id" and "name".
 */
public class UrcObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	public UrcObject() {
	}

	public UrcObject(JSONObject json) throws JSONException {
		setId(json.getString("id"));
		setName(json.getString("name"));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

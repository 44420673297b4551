/*
 * Holds a channel logo read from JSON. parseChannel is a static factory over the JSON constructor.
 */
package com.welrozo.urc.restclient;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends UrcObject implements Serializable {
	private static final long serialVersionUID = 5417442114178681081L;

	private String logo;

    public Channel() {
    }

	/**
	 * Only "logo" is read and super(json) is not called, so inherited UrcObject fields keep their
	 * defaults. A missing "logo" key throws JSONException.
	 */
	public Channel(JSONObject jsonObject) throws JSONException {
    	setLogo( jsonObject.getString("logo") );
	}

    
    public String getLogo() {
        return logo;
    }

    public void setLogo( String logo ) {
        this.logo = logo;
    }


    public static Channel parseChannel( JSONObject jsonObject ) throws JSONException {
        return new Channel( jsonObject );
    }
}

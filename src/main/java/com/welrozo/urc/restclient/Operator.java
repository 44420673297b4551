/*
 * Holds an operator and the Location it belongs to, parsed from JSON by the constructor or
 * parseOperator.
 */
package com.welrozo.urc.restclient;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Operator extends UrcObject implements Serializable {
	private static final long serialVersionUID = -87535573704736336L;
	private Location local;
    
	public Operator() {
    }
	
	/**
	 * super(json) reads the inherited fields first. The Location is then built from locale_number
	 * and locale_name, with only its code and name set; a missing key throws JSONException.
	 */
	public Operator(JSONObject json) throws JSONException {
		super(json);
		Location location = new Location();
		location.setCode(json.getInt("locale_number"));
		location.setName(json.getString("locale_name"));
		setLocation(location);
	}

    
    public Location getLocation() {
        return local;
    }

    public void setLocation( Location loc) {
        this.local = loc;
    }

    public static Operator parseOperator( JSONObject jsonObject ) throws JSONException {
        return new Operator( jsonObject );
    }
}

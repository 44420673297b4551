/*
 * Describes a set-top box model by brand, model name and an external id, on top of the inherited
 * UrcObject fields. It is built from JSON by the constructor or parseSetTopBoxModel, and the
 * setters let callers fill or change fields afterwards.
 */
package com.welrozo.urc.restclient;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTopBoxModel extends UrcObject implements Serializable {
	private static final long serialVersionUID = 7548973651611948313L;
	private String brand;
    private String model;
    private String ext_id;    

    public SetTopBoxModel() {        
    }    
    
    /**
     * super(json) runs first for the inherited fields. brand, model and ext_id are then all
     * required, and any missing key throws JSONException.
     */
    public SetTopBoxModel( JSONObject json ) throws JSONException {
    	super(json);
    	setBrand(json.getString("brand"));
    	setModel(json.getString("model"));
    	setExtId(json.getString("ext_id"));
    }
    
    public String getBrand() {
        return brand;
    }
    
    public void setBrand(final String brand) {
        this.brand = brand;
    }

    
    public String getModel() {
        return model;
    }
    
    public void setModel(final String model) {
        this.model = model;
    }
    
    public String getExtId() {
        return ext_id;
    }
    
    /**
     * Stores the value in ext_id, the same field the JSON constructor fills from "ext_id".
     */
    public void setExtId(final String external_id) {
        this.ext_id = external_id;
    }
    
    public static SetTopBoxModel parseSetTopBoxModel( JSONObject jsonObject ) throws JSONException {
        return new SetTopBoxModel( jsonObject );
    }
    
}

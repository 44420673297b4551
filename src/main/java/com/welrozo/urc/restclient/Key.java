/*
 * Holds one remote key with its name, value and type, built from JSON by the constructor or
 * parseKey. toString formats it as labelled lines.
 */
package com.welrozo.urc.restclient;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Key  extends UrcObject implements Serializable {
    
	private static final long serialVersionUID = -3081361508261959315L;
	private String keyType;
    private String keyValue;
    
    public Key(){
    	
    }
    
    /**
     * Reads key_id, key_name and key_value, and a missing field throws JSONException. keyType is
     * never read from JSON, so it stays null unless set.
     */
    public Key(final JSONObject json) throws JSONException {
    	setId(json.getString("key_id"));
    	setName(json.getString("key_name"));
    	setKeyValue(json.getString("key_value"));        
    }
   
    public String getKeyType() {
        return keyType;
    }
    
    public void setKeyType(String keytype) {
        this.keyType = keytype;
    }
    
    public String getKeyValue() {
        return keyValue;
    }
    
    public void setKeyValue(String keyvalue) {
        this.keyValue = keyvalue;    
    }
    
    @Override
    public String toString() {
    	// Produces three lines. For example, name "Power" and value "1A" with no type give
    	// "name:Power\nvalue:1A\ntype:null\n".
    	StringBuffer buf = new StringBuffer();
    	buf.append("name:").append(getName()).append("\n");
    	buf.append("value:").append(keyValue).append("\n");
    	buf.append("type:").append(keyType).append("\n");
		return buf.toString();    			
    }
    
    public static Key parseKey(final JSONObject jsonObject) throws JSONException {
        return new Key(jsonObject);
    }
}

/*
 * Maps a channel id to a numeric remote id and collects the channel's alternative names. The JSON
 * constructor fills the fields and builds a duplicate-free alias list from three optional sources.
 * parsePidMapping is a static factory over that constructor. The inherited name comes from
 * channel_name rather than from super(json).
 */
package com.welrozo.urc.restclient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PidMapping extends UrcObject implements Serializable {
	private static final long serialVersionUID = 5081908501121840128L;
	private String channel_id;
    private int    remote_id;
    
    private List<String> alias;

    public PidMapping() {
    }
    
    /**
     * channel_id, program_num and channel_name are required, and a missing one throws
     * JSONException. program_num becomes the remote id.
     */
    public PidMapping( final JSONObject json ) throws JSONException {
    	setChannelId(json.getString("channel_id"));
    	setRemoteId(json.getInt("program_num"));
    	setName(json.getString("channel_name")); 
    	
    	this.alias = new ArrayList<String>(); 
    	// Aliases come from three sources in a fixed order: the ";"-separated aliases field, then
    	// standard_name, then lenovo_name. Each value is added only if it is not already present,
    	// so first occurrence wins. For example, aliases "A;B;A", standard_name "B" and
    	// lenovo_name "C" give [A, B, C]. String.split drops trailing empty parts, but "A;;B"
    	// still yields an empty "" entry.
    	if (JSONHelper.canParse(json, "aliases")) {
	    	String csv = json.getString("aliases");
	    	String splits[] = csv.split(";");
	    	for (int i=0; i<splits.length; ++i) {
	    		if (!alias.contains(splits[i])) {
	    			this.alias.add(splits[i]);
	    		}
	    	}
    	}
    	if (JSONHelper.canParse(json, "standard_name")) {
    		String standard_name = json.getString("standard_name");
    		if (!this.alias.contains(standard_name)) {
    			this.alias.add(standard_name);
    		}
    	}
    	if (JSONHelper.canParse(json, "lenovo_name")) {
    		String lenovo_name = json.getString("lenovo_name");
    		if (!this.alias.contains(lenovo_name)) {
    			this.alias.add(lenovo_name);
    		}
    	}
    	
    }
    
    
    public String getChannelId() {
        return channel_id;
    }
    
    public void setChannelId( String channel_id ) {
        this.channel_id = channel_id;
    }
    
    public int getRemoteId() {
        return remote_id;
    }
    
    public void setRemoteId( int remote_id ) {
        this.remote_id = remote_id;
    }

    /**
     * Returns the internal list itself, so callers' changes alter this mapping.
     */
    public List<String> getAlias() {
        return alias;
    }

    public void setAlias( List<String> alias ) {
        this.alias = alias;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public static PidMapping parsePidMapping( JSONObject jsonObject ) throws JSONException {
        return new PidMapping( jsonObject );
    }
}

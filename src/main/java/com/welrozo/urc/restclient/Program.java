/*
 * Holds a program's category on top of the common UrcObject fields, parsed from JSON by the
 * constructor or parseProgram.
 */
package com.welrozo.urc.restclient;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Program extends UrcObject implements Serializable {
	private static final long serialVersionUID = -5790975943074744954L;
	private String program_category;

    public Program() {
    }

    public String getProgramCategory() {
        return program_category;
    }

    public void setProgramCategory( String program_category ) {
        this.program_category = program_category;
    }
    
    /**
     * super(jsonObject) reads the inherited fields first. A missing program_category then throws
     * JSONException.
     */
    public Program( JSONObject jsonObject ) throws JSONException {
		super(jsonObject);
		setProgramCategory(jsonObject.getString("program_category"));
	}


	public static Program parseProgram( JSONObject jsonObject ) throws JSONException {
        return new Program( jsonObject );
    }
}

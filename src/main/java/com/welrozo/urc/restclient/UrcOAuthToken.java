/*
 * Holds a device's OAuth credentials plus a seed and a device ID, stored under fixed keys through
 * the inherited get and put. It is loaded through the application context under one fixed storage
 * name.
 */
package com.welrozo.urc.restclient;

import android.content.Context;

import com.welrozo.restclient.AuthToken;
import com.welrozo.restclient.OAuthToken;

public class UrcOAuthToken extends OAuthToken {
    public static UrcOAuthToken load(Context context) {
        return AuthToken.load(UrcOAuthToken.class, context.getApplicationContext(), "lenovotv.oauth.token");
    }
    
    public String getSeed() {
		return (String) get("seed");
	}

	public void setSeed(String seed) {
		put("seed", seed);
	}
	
	public String getDeviceId() {
		return (String) get("deviceID");
	}

	public void setDeviceId(String deviceId) {
		put("deviceID", deviceId);
	}
}

/*
 * Persists set-top box preferences as strings in the LocalDBManager settings store, under keys
 * that share one prefix. Typed getters and setters convert through getString and setString, and
 * getters fall back to a default when a value is missing or unparsable. Province, city, operator
 * and box are each stored as two entries and rebuilt only when their id or code entry is present.
 */
package com.welrozo.urc;

import android.content.Context;

import com.welrozo.localdb.LocalDBManager;
import com.welrozo.urc.restclient.Location;
import com.welrozo.urc.restclient.Operator;
import com.welrozo.urc.restclient.SetTopBox;

public class STBSettingManager {
	private static final String SETTING_PREFIX = "com.welrozo.urc.SETTING.";

	private static final String SETTING_CID = SETTING_PREFIX + "c_id";

	private static final String SETTING_PID = SETTING_PREFIX + "p_id";

	private static final String SETTING_PNAME = SETTING_PREFIX + "p_name";

	private static final String SETTING_CNAME = SETTING_PREFIX + "c_name";

	private static final String SETTING_SENDINTERVAL = SETTING_PREFIX + "IRSendinginterval";

	private static final String SETTING_OPERATORID = SETTING_PREFIX + "operator_id";

	private static final String SETTING_OPERATORNAME = SETTING_PREFIX + "operator_name";
	
	private static final String SETTING_BOXID = SETTING_PREFIX + "stb_id";

	private static final String SETTING_BOXNAME = SETTING_PREFIX + "stb_name";
	
	private static final String SETTING_SHOULD_APPENDENTER = SETTING_PREFIX + "ShouldAppendEnterKey";
	
	private static final String SETTING_SIGNAL_SOURCE = SETTING_PREFIX + "signal_source";

	private LocalDBManager mDbManager;

	public STBSettingManager(Context context) {
		mDbManager = LocalDBManager.getInstance(context);
	}

	public void setProvince(Location province) {
		// A null province throws NullPointerException here, before anything is written.
		int code = province.getCode();
		String province_name = province.getName();
		// save the current province ID to database
		setInt(SETTING_PID, code);
		setString(SETTING_PNAME, province_name);
	}

	public Location getProvince() {
		// A code of 0 marks the province as unset, so a saved code of 0, or one that fails to
		// parse, also reads back as null.
		int code = getInt(SETTING_PID, 0);
		String pname = getString(SETTING_PNAME);
		// if not set, then return null
		if (code != 0) {
			return new Location(code, pname);
		}
		return null;
	}

	public void setCity(Location city) {
		int code = city.getCode();
		String city_name = city.getName();
		// save the current city ID to database
		setInt(SETTING_CID, code);
		setString(SETTING_CNAME, city_name);
	}

	public Location getCity() {
		// get the current city ID from database
		int cid = getInt(SETTING_CID, 0);
		// As in getProvince, a stored code of 0 or an unparsable one counts as unset.
		String cname = getString(SETTING_CNAME);
		// if not set then return null
		if (cid != 0) {
			return new Location(cid, cname);
		}
		return null;
	}

	public void setIRSendingInterval(long millis) {
		setLong(SETTING_SENDINTERVAL, millis);
	}

	public long getIRSendingInterval() {
		// Defaults to 1500 ms when nothing is stored or the stored text is not a valid long.
		return getLong(SETTING_SENDINTERVAL, 1500L);
	}

	public void setOperator(Operator operator) {
		setString(SETTING_OPERATORNAME, operator.getName());
		setString(SETTING_OPERATORID, operator.getId());
	}

	public Operator getOperator() {
		String id = getString(SETTING_OPERATORID);
		String name = getString(SETTING_OPERATORNAME);
		// Presence is judged by the id alone, so the returned name may be null.
		if (id != null) {
			Operator operator = new Operator();
			operator.setId(id);
			operator.setName(name);
			return operator;
		}
		return null;
	}
	
	public void setStb(SetTopBox stb){
		// A null box is ignored, leaving any previously saved box in place.
		if(stb != null){
			setString(SETTING_BOXNAME, stb.getName());
			setString(SETTING_BOXID, stb.getId());
		}
	}
	
	public SetTopBox getStb(){
		String id = getString(SETTING_BOXID);
		String name = getString(SETTING_BOXNAME);
		// IrRemoteFactory treats a null result here as no box configured and builds a remote
		// without keys.
		if(id != null){
			SetTopBox stb = new SetTopBox();
			stb.setId(id);
			stb.setName(name);
			return stb;
		}
		return null;
	}
	
	public void setShouldAppendEnterKey(boolean flg){
		setBoolean(SETTING_SHOULD_APPENDENTER, flg);
	}
	
	public boolean shouldAppendEnterKey(){
		// Defaults to true when unset. Any stored text other than "true" in any letter case, such
		// as "yes", reads as false.
		return getBoolean(SETTING_SHOULD_APPENDENTER, true);
	}

	public String getSignalSource() {
		return getString(SETTING_SIGNAL_SOURCE);
	}

	public void setSignalSource(String source) {
		setString(SETTING_SIGNAL_SOURCE, source);
	}

	public boolean getBoolean(String key) {
		return this.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String tmp = this.getString(key);
		if (tmp == null) {
			return defaultValue;
		}
		try {
			// parseBoolean does not throw, so the catch never supplies the default. Any non-null
			// value other than "true" (ignoring case) gives false.
			return Boolean.parseBoolean(tmp);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public void setBoolean(String key, boolean value) {
		this.setString(key, String.valueOf(value));
	}

	public int getInt(String key) {
		return this.getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		String tmp = this.getString(key);
		if (tmp == null) {
			return defaultValue;
		}
		try {
			// Non-numeric or out-of-range text, such as "12a" or "3000000000", throws
			// NumberFormatException and yields defaultValue.
			return Integer.parseInt(tmp);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public void setInt(String key, int value) {
		this.setString(key, String.valueOf(value));
	}

	public long getLong(String key) {
		return this.getLong(key, 0L);
	}

	public long getLong(String key, long defaultValue) {
		String tmp = this.getString(key);
		if (tmp == null) {
			return defaultValue;
		}
		try {
			// Same fallback as getInt, so a corrupted interval reverts to the caller's default.
			return Long.parseLong(tmp);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public void setLong(String key, long value) {
		this.setString(key, String.valueOf(value));
	}

	/**
	 * All typed accessors go through this pair, so they are the only points that reach
	 * LocalDBManager.
	 */
	protected String getString(String key) {
		return mDbManager.getSettingValue(key);
	}

	protected void setString(String key, String value) {
		mDbManager.setSettingValue(key, value);
	}

}

/*
 * Holds a box id and a SparseIntArray that lookupPid uses to turn a yuminPid into a mapped pid
 * string.
 */
package com.welrozo.urc;

import android.util.SparseIntArray;

public class Stb {
	private int mId;
	private SparseIntArray mPidMapping;
	
	public Stb(){
		
	}
	
	
	public String lookupPid(int yuminPid){
		String lenovoPid = null;
		// indexOfKey is checked first because SparseIntArray.get returns 0 for absent keys. For
		// example, with {5→101}, 5 gives "101" and 6 gives null. setPidMapping must have been
		// called before this.
		Integer mapped = mPidMapping.indexOfKey(yuminPid) >= 0 ? mPidMapping.get(yuminPid) : null;
		if(null != mapped){
			lenovoPid = mapped.toString();
		}
		return lenovoPid;
	}
	
	
	
	public void setPidMapping(SparseIntArray mappings) {
		mPidMapping = mappings;
	}
	




	public int getId() {
		return mId;
	}


	public void setId(int id) {
		mId = id;
	}
}

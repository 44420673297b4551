/*
 * Byte-array cache whose two-argument store uses the array's full length.
 */
package com.welrozo.httpimage;

public abstract class BasePersistent implements Cache<byte[]> {

	public void storeData(String url, byte[] data) {
		storeData(url, data, data.length);
	}
}

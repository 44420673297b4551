/*
 * Sends key codes, converted by hexStringToBytes, through the inherited nativeSender's sendData or
 * sendMultipleCodes in one fixed IRMode, returning -1 when the sender is unavailable.
 */
package com.welrozo.urc;

import com.lenovo.dh.irsender.NativeIRSender;

public class M50560_CodeSender extends IrCodeSender{
	@Override
	protected int send(String key) {
		if (nativeSender.isAvailable()) {
			byte[] data = hexStringToBytes(key);
			return nativeSender.sendData(NativeIRSender.IRMode.M50560, data, data.length);
		}
		return -1;
	}

	@Override
	protected int sendM(String[] keys) {
		if (nativeSender.isAvailable()) {
			byte[][] data = new byte[keys.length][];
			int size = 0;
			for (int i = 0; i < keys.length; i++) {
				data[i] = hexStringToBytes(keys[i]);
				// The single size passed for all codes is the last code's length, or 0 for an
				// empty array.
				size = data[i].length;
			}

			return nativeSender.sendMultipleCodes(NativeIRSender.IRMode.M50560, data, size, keys.length);
		}
		return -1;
	}
}

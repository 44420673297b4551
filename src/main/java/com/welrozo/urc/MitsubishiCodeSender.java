/*
 * Key codes are converted by hexStringToBytes and passed to NativeIRSender. send builds a new
 * NativeIRSender per call while sendM uses the inherited nativeSender, and both return -1 when it
 * is unavailable.
 */
package com.welrozo.urc;

import com.lenovo.dh.irsender.NativeIRSender;

/**
 * Sends Mitsubishi codes, singly or in a batch.
 */
public class MitsubishiCodeSender extends IrCodeSender {

	@Override
	protected int send(String key) {
		NativeIRSender irsender = new NativeIRSender();
		if (irsender.isAvailable()) {
			byte[] data = hexStringToBytes(key);
			return irsender.sendMitsubishi(data, data.length);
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

			return nativeSender.sendMultipleCodes(NativeIRSender.IRMode.MITSUBISHI, data, size, keys.length);
		}
		return -1;
	}


}

/*
 * Sends key codes, converted by hexStringToBytes, through the inherited nativeSender, returning -1
 * when it is unavailable.
 */
package com.welrozo.urc;

import com.lenovo.dh.irsender.NativeIRSender;

public class NecCodeSender extends IrCodeSender {

	@Override
	protected int send(String key) {
		if (nativeSender.isAvailable()) {
			byte[] data = hexStringToBytes(key);
			return nativeSender.sendNEC(data, data.length);
		}
		return -1;
	}

	@Override
	protected int sendM(String[] keys) {
		if (nativeSender.isAvailable()) {
			byte[][] data = new byte[keys.length][];
			// Unlike send, which passes each code's real length, the batch always passes 4 as the
			// per-code size, whatever lengths the conversion produced.
			int size = 4;
			for (int i = 0; i < keys.length; i++) {
				data[i] = hexStringToBytes(keys[i]);
			}

			return nativeSender.sendMultipleCodes(NativeIRSender.IRMode.NEC, data, size, keys.length);
		}
		return -1;
	}

}

/*
 * Sends ITT infrared codes. Single codes go through sendITT on a NativeIRSender created for each
 * call, while batches use the inherited sender in ITT mode; both return -1 when the hardware is
 * unavailable.
 */
package com.welrozo.urc;

import com.lenovo.dh.irsender.NativeIRSender;

public class ITTCodeSender extends IrCodeSender {

	@Override
	protected int send(String hexValue) {
		NativeIRSender irsender = new NativeIRSender();
		if (irsender.isAvailable()) {
			byte[] bytes = hexStringToBytes(hexValue);
			return irsender.sendITT(bytes, bytes.length);
		}

		return -1;
	}

	@Override
	protected int sendM(String[] hexValues) {
		if (nativeSender.isAvailable()) {

			int length = 0;
			byte[][] bytes = new byte[hexValues.length][];
			for (int i = 0; i < hexValues.length; i++) {
				bytes[i] = hexStringToBytes(hexValues[i]);
				// length ends as the last code's byte count and is passed as the length for every
				// code.
				length = bytes[i].length;
			}

			return nativeSender.sendMultipleCodes(NativeIRSender.IRMode.ITT, bytes, length,
					hexValues.length);
		}

		return -1;

	}
}

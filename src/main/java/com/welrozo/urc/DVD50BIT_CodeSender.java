/*
 * Sends infrared codes in DVD50BIT mode through the inherited native sender, converting each hex
 * string to bytes first; both methods return -1 when the hardware is unavailable.
 */
package com.welrozo.urc;

import com.lenovo.dh.irsender.NativeIRSender;

public class DVD50BIT_CodeSender extends IrCodeSender {

	@Override
	protected int send(String hexValue) {
		if (nativeSender.isAvailable()) {
			byte[] bytes = hexStringToBytes(hexValue);

			return nativeSender.sendData(NativeIRSender.IRMode.DVD50BIT, bytes, bytes.length);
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
				// length ends as the byte count of the last code, and that one length is passed
				// for the whole batch.
				length = bytes[i].length;
			}

			return nativeSender.sendMultipleCodes(NativeIRSender.IRMode.DVD50BIT, bytes,
					length, hexValues.length);
		}

		return -1;

	}

}

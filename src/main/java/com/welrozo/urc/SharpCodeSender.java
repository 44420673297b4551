/*
 * Sends infrared codes in the Sharp format through NativeIRSender, one at a time with send or
 * together with sendM, returning -1 when the native sender is unavailable.
 */
package com.welrozo.urc;

import com.lenovo.dh.irsender.NativeIRSender;

public class SharpCodeSender extends IrCodeSender {

	@Override
	protected int send(String pCodeStr) {

		// send builds its own local NativeIRSender instead of using the nativeSender that sendM
		// relies on.
		NativeIRSender nativeSender = new NativeIRSender();
		if (nativeSender.isAvailable()) {
			byte[] byteArray = hexStringToBytes(pCodeStr);
			return nativeSender.sendSharp(byteArray, byteArray.length);
		}
		return -1;
	}

	@Override
	protected int sendM(String[] pCodesStr) {
		
		if (nativeSender.isAvailable()) {
			// codeLen ends as the last code's byte length only, and that single value is passed
			// for all codes.
			int codeLen = 0;
			byte[][] codeData = new byte[pCodesStr.length][];
			for (int i = 0; i < pCodesStr.length; i++) {
				codeData[i] = hexStringToBytes(pCodesStr[i]);
				codeLen = codeData[i].length;
			}
			return nativeSender.sendMultipleCodes(NativeIRSender.IRMode.SHARP, codeData, codeLen, pCodesStr.length);
		}
		return -1;
	}
}

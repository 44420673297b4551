/*
 * Sends infrared codes in the SIRC format through NativeIRSender, singly with send or in a batch
 * with sendM, returning -1 when the native sender is unavailable.
 */
package com.welrozo.urc;

import com.lenovo.dh.irsender.NativeIRSender;

public class SonySIRCCodeSender extends IrCodeSender {
	
	@Override
	protected int send(String pCodeStr) {

		// This local instance is separate from the nativeSender that sendM uses.
		NativeIRSender nativeSender = new NativeIRSender();
		if (nativeSender.isAvailable()) {
			byte[] byteArray = hexStringToBytes(pCodeStr);
			return nativeSender.sendSIRC(byteArray, byteArray.length);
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
			return nativeSender.sendMultipleCodes(NativeIRSender.IRMode.SIRC, codeData, codeLen, pCodesStr.length);
		}
		return -1;
	}

}

/*
 * Sends infrared codes in the TOPWAY_HDDVB mode through NativeIRSender, singly with send or in a
 * batch with sendM. Either call returns -1 when the native sender is unavailable.
 */
package com.welrozo.urc;

import com.lenovo.dh.irsender.NativeIRSender;

public class TopwayHDDVB_CodeSender extends IrCodeSender {

	@Override
	protected int send(String pCodeStr) {
		
		if (nativeSender.isAvailable()) {
			byte[] byteArray = hexStringToBytes(pCodeStr);
            return nativeSender.sendData(NativeIRSender.IRMode.TOPWAY_HDDVB, byteArray, byteArray.length);
		}
		return -1;
	}
	
	@Override
	protected int sendM(String[] pCodesStr) {
		
		if (nativeSender.isAvailable()) {
			// codeLen ends as the last code's byte length only, and that one length is passed for
			// every code; an empty array gives 0.
			int codeLen = 0;
			byte[][] codeData = new byte[pCodesStr.length][];
			for (int i = 0; i < pCodesStr.length; i++) {
				codeData[i] = hexStringToBytes(pCodesStr[i]);
				codeLen = codeData[i].length;
			}
			return nativeSender.sendMultipleCodes(NativeIRSender.IRMode.TOPWAY_HDDVB, codeData, codeLen, pCodesStr.length);
		}
		return -1;
	}
}

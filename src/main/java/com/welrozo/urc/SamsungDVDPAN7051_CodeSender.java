/*
 * Sends infrared codes through NativeIRSender in the DVD_PAN_7051_SAMSUNG mode. send handles one
 * hex code string and sendM handles several. Both return -1 without sending when the native sender
 * reports it is unavailable.
 */
package com.welrozo.urc;

import com.lenovo.dh.irsender.NativeIRSender;

public class SamsungDVDPAN7051_CodeSender extends IrCodeSender {

	@Override
	protected int send(String pCodeStr) {
		
		if (nativeSender.isAvailable()) {
			byte[] byteArray = hexStringToBytes(pCodeStr);
            return nativeSender.sendData(NativeIRSender.IRMode.DVD_PAN_7051_SAMSUNG, byteArray, byteArray.length);
		}
		return -1;
	}
	
	@Override
	protected int sendM(String[] pCodesStr) {
		
		if (nativeSender.isAvailable()) {
			// After the loop, codeLen holds only the byte length of the last code, and that one
			// value is passed as the length for every code. An empty array leaves it at 0.
			int codeLen = 0;
			byte[][] codeData = new byte[pCodesStr.length][];
			for (int i = 0; i < pCodesStr.length; i++) {
				codeData[i] = hexStringToBytes(pCodesStr[i]);
				codeLen = codeData[i].length;
			}
			return nativeSender.sendMultipleCodes(NativeIRSender.IRMode.DVD_PAN_7051_SAMSUNG, codeData, codeLen, pCodesStr.length);
		}
		return -1;
	}
}

/*
 * Base for infrared senders: subclasses implement send and sendM against a shared NativeIRSender,
 * and safeSend and safeSendM turn any negative result into an IrCodeSenderException.
 */
package com.welrozo.urc;

import com.lenovo.dh.irsender.NativeIRSender;

public abstract class IrCodeSender {

	protected NativeIRSender nativeSender = new NativeIRSender();

	protected abstract int send(String hexValue);

	protected abstract int sendM(String[] hexValues);

	public void safeSend(String hexValue) throws IrCodeSenderException {

		int ret = send(hexValue);

		if (ret < 0)
			throw new IrCodeSenderException("hardware failure");
	}

	public void safeSendM(String[] hexValues) throws IrCodeSenderException {
		int ret = sendM(hexValues);

		if (ret < 0)
			throw new IrCodeSenderException("hardware failure");

	}

	/**
	 * Odd lengths get a leading zero, so abc becomes 0abc and yields 0x0a, 0xbc; values above 7f
	 * wrap to negative bytes, and a non-hex character makes parseInt throw NumberFormatException.
	 */
	protected byte[] hexStringToBytes(String hexValue) {
		if (hexValue.length() % 2 != 0) {
			hexValue = "0" + hexValue;
		}

		int length = hexValue.length() / 2;
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			byte b = (byte) Integer
					.parseInt(hexValue.substring(i * 2, i * 2 + 2), 16);
			bytes[i] = b;
		}

		return bytes;
	}

}

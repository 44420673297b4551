/*
 * Both send and sendM throw a RuntimeException on every call, so this sender never transmits a
 * code.
 */
package com.welrozo.urc;

public class XSatCodeSender extends IrCodeSender {

	@Override
	protected int send(String pCodeStr) {
		
		throw new RuntimeException("not supported");
	}

	@Override
	protected int sendM(String[] pCodesStr) {

		throw new RuntimeException("not supported");
	}
}

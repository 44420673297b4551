/*
 * A checked exception carrying only a message, thrown by IrCodeSender when a send returns a
 * negative result.
 */
package com.welrozo.urc;

public class IrCodeSenderException extends Exception {

	private static final long serialVersionUID = 4739504603655869416L;

	public IrCodeSenderException(String s) {
		super(s);
	}

}

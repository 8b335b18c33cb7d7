package com.torbeno.core.util;

/**
 * A server answer of the form CODE:message, e.g. "0000:OK" ("0000" is success). Only the first
 * ':' splits, so the message may hold more.
 */
public class HttpMessage {

	private String returnCode;
	private String returnMessage;

	/** False when the text has no ':' or is null. */
	public boolean parseMessage(String s) {
		if (s == null) {
			return false;
		}
		int colon = s.indexOf(':');
		if (colon < 0) {
			return false;
		}
		returnCode = s.substring(0, colon);
		returnMessage = s.substring(colon + 1);
		return true;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}
}

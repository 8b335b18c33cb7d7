/*
 * Carries the signed-in account number, which the sign-in screen hands to the main menu as a
 * serializable intent extra.
 */
package com.torbeno.core.om;

import java.io.Serializable;

/** The signed-in user. */
public class Account implements Serializable {

	private static final long serialVersionUID = 2962441190390640583L;

	private final String accountNo;

	public Account(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getAccountNo() {
		return accountNo;
	}
}

package com.torbeno.core.om;

import java.io.Serializable;

/** This device in the system: the customer's company number, the system code and the PDA number. */
public class SysProfile implements Serializable {

	private static final long serialVersionUID = -6840457163815442953L;

	private final String companyNo;
	private final String systemNo;
	private final int pdaId;

	public SysProfile(String companyNo, String systemNo, int pdaId) {
		this.companyNo = companyNo;
		this.systemNo = systemNo;
		this.pdaId = pdaId;
	}

	public String getCompanyNo() {
		return companyNo;
	}

	public String getSystemNo() {
		return systemNo;
	}

	public int getPdaId() {
		return pdaId;
	}
}

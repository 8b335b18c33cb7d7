package com.torbeno.core.view;

import java.io.Serializable;

/**
 * The company a user works in, as the sign-in hands it to the main menu. ID 0: none chosen yet.
 */
public class CompanyNameView implements Serializable {

	private static final long serialVersionUID = 8124387725938652710L;

	private int companyID;
	private String companyNO;
	private String companyNM;
	private String telNo;
	private String dateFormat;

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public String getCompanyNO() {
		return companyNO;
	}

	public void setCompanyNO(String companyNO) {
		this.companyNO = companyNO;
	}

	public String getCompanyNM() {
		return companyNM;
	}

	public void setCompanyNM(String companyNM) {
		this.companyNM = companyNM;
	}

	public String getTelNo() {
		return telNo;
	}

	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	/** The spinner rows show the name. */
	@Override
	public String toString() {
		return companyNM;
	}
}

/*
 * Holds one supplier's ID, number and name for the supplier list; the adapter shows only the name,
 * and ID -1 marks the entry for all suppliers.
 */
package com.torbeno.android.tstock.view;

public class QuerySuppliersView {

	// 廠商序號
	private int suplID;
	// 廠商編號
	private String suplNO;
	// 廠商名稱
	private String suplNM;
	
	
	public int getSuplID() {
		return suplID;
	}
	public void setSuplID(int suplID) {
		this.suplID = suplID;
	}
	public String getSuplNO() {
		return suplNO;
	}
	public void setSuplNO(String suplNO) {
		this.suplNO = suplNO;
	}
	public String getSuplNM() {
		return suplNM;
	}
	public void setSuplNM(String suplNM) {
		this.suplNM = suplNM;
	}


}

/*
 * Holds one storage site's ID and number; toString returns the number, so a widget that prints the
 * object shows it.
 */
package com.torbeno.android.tstock.view;

public class QueryStoreSiteView {

	// 儲位AutoKey
	private int siteID;
	// 儲位編號
	private String siteNO;
	
	
	public int getSiteID() {
		return siteID;
	}
	public void setSiteID(int siteID) {
		this.siteID = siteID;
	}
	public String getSiteNO() {
		return siteNO;
	}
	public void setSiteNO(String siteNO) {
		this.siteNO = siteNO;
	}
	
	@Override
	public String toString() {
		return siteNO;
	}


}

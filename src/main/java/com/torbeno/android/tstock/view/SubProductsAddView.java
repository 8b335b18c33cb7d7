/*
 * Holds one add-products row as plain fields with no logic of its own; callers copy in the product
 * columns, the site ID and number and the highlight flag through the setters, and read them back
 * through the getters.
 */
package com.torbeno.android.tstock.view;

/**
 * One row of the add-products list: a product with its default site in the warehouse. Filled
 * from Products, ItemSite and StoreSite; isActivated is the row highlight only.
 */
public class SubProductsAddView {

	private long serialID;
	private int companyID;
	private int itemID;
	private String itemNO;
	private String itemNM;
	private String dimension;
	/**
	 * The stock unit; unit1 to unit3 below are counting units worth ratio1 to ratio3 stock units
	 * each, and a null unit2 or unit3 means the product has no such unit.
	 */
	private String unit;
	private String unit1;
	private String unit2;
	private String unit3;
	private double piece;
	private double ratio1;
	private double ratio2;
	private double ratio3;
	private String classify;
	private int suplID;
	// 儲位
	private int siteID;
	/**
	 * Stays null until setSiteNO is called.
	 */
	private String siteNO;
	private boolean isActivated;

	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}
	public int getCompanyID() {
		return companyID;
	}
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	public int getItemID() {
		return itemID;
	}
	public void setItemID(int itemID) {
		this.itemID = itemID;
	}
	public String getItemNO() {
		return itemNO;
	}
	public void setItemNO(String itemNO) {
		this.itemNO = itemNO;
	}
	public String getItemNM() {
		return itemNM;
	}
	public void setItemNM(String itemNM) {
		this.itemNM = itemNM;
	}
	public String getDimension() {
		return dimension;
	}
	public void setDimension(String dimension) {
		this.dimension = dimension;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getUnit1() {
		return unit1;
	}
	public void setUnit1(String unit1) {
		this.unit1 = unit1;
	}
	public String getUnit2() {
		return unit2;
	}
	public void setUnit2(String unit2) {
		this.unit2 = unit2;
	}
	public String getUnit3() {
		return unit3;
	}
	public void setUnit3(String unit3) {
		this.unit3 = unit3;
	}
	public void setPiece(double piece) {
		this.piece = piece;
	}
	public void setRatio1(double ratio1) {
		this.ratio1 = ratio1;
	}
	public void setRatio2(double ratio2) {
		this.ratio2 = ratio2;
	}
	public void setRatio3(double ratio3) {
		this.ratio3 = ratio3;
	}
	public void setClassify(String classify) {
		this.classify = classify;
	}
	public int getSuplID() {
		return suplID;
	}
	public void setSuplID(int suplID) {
		this.suplID = suplID;
	}
	/**
	 * 0 until setSiteID is called.
	 */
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
	/**
	 * Java starts this at false, so a new row begins without the highlight.
	 */
	public boolean isActivated() {
		return isActivated;
	}
	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}

}

/*
 * Holds one row of the scan-input list. The fields from serialID to quantity3 are copied from a
 * take-stock detail record, and the other groups are filled by separate store-site, product, unit
 * and varydims lookups in the adapter. The getters and setters do no checks, so any field whose
 * lookup finds nothing keeps its Java default: null for strings and dates, 0 for numbers and false
 * for the flag.
 */
package com.torbeno.android.tstock.view;

import java.util.Date;

public class SubScanInputView {
	
	/**
	 * TakeStockDetailView
	 */
	private long serialID;
	private int companyID;          //公司代碼
    private int pdaID;              //PDA代碼
    private int takeID;             //計劃代碼
    /**
     * Copied from the detail record but not shown in any row cell.
     */
    private Date takeDate;          //盤點日期
    private int wareID;             //庫別
    private long takeSerialID;      //CollectFragment.omQTV的serialID        
    private int takeFlag;           //盤點否
    /**
     * The adapter uses it with company and warehouse as the key for the StoreSite lookup; the row
     * shows siteNO instead.
     */
    private int siteID;             //儲區
    private int itemID;             //品號代碼
    /**
     * The adapter passes all three units to CF for both the quantity summary and the unit summary.
     */
    private String unit1;           //單位1
    private String unit2;           //單位2
    private String unit3;           //單位3
    /**
     * Passed together with the three units to CF's quantity summary, which fills the quantity
     * cell.
     */
    private double quantity1;     //數量-1
    private double quantity2;     //數量-2
    private double quantity3;     //數量-3
    
    /**
     * StoreSite
     */
    private String siteNO;            //儲區代號
    
    /**
     * Products
     */
    private String itemNO;            //品號
    private String itemNM;            //品名
    /**
     * In supplier mode the adapter skips rows whose product supplier is not the requested one.
     * This stays 0 when no product record is found.
     */
    private int suplID;              //供應商ＩＤ	
    
    /**
     * PrdtUnits
     */
    private String barCode;			  // 條碼    
    
    /*
     * varydims
     */
    private int varydimsID;
    /**
     * Set only when the varydims record is found; otherwise it stays null and the cell is blank.
     */
    private String lotNO;
    /**
     * The adapter formats this date only when it is not null.
     */
    private Date avlidDT;
    private Date manufactureDT;
    
    /**
     * getView copies this flag to the activated state of all nine cells in the row. It is false
     * until setActivated is called.
     */
    private boolean isActivated;
    
	public long getSerialID() {
		return serialID;
	}
	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}
	public int getCompanyID() {
		return companyID;
	}
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	public int getPdaID() {
		return pdaID;
	}
	public void setPdaID(int pdaID) {
		this.pdaID = pdaID;
	}
	public int getTakeID() {
		return takeID;
	}
	public void setTakeID(int takeID) {
		this.takeID = takeID;
	}
	public Date getTakeDate() {
		return takeDate;
	}
	public void setTakeDate(Date takeDate) {
		this.takeDate = takeDate;
	}
	public int getWareID() {
		return wareID;
	}
	public void setWareID(int wareID) {
		this.wareID = wareID;
	}
	public long getTakeSerialID() {
		return takeSerialID;
	}
	public void setTakeSerialID(long takeSerialID) {
		this.takeSerialID = takeSerialID;
	}
	public int getTakeFlag() {
		return takeFlag;
	}
	public void setTakeFlag(int takeFlag) {
		this.takeFlag = takeFlag;
	}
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
	public int getItemID() {
		return itemID;
	}
	public void setItemID(int itemID) {
		this.itemID = itemID;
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
	public double getQuantity1() {
		return quantity1;
	}
	public void setQuantity1(double quantity1) {
		this.quantity1 = quantity1;
	}
	public double getQuantity2() {
		return quantity2;
	}
	public void setQuantity2(double quantity2) {
		this.quantity2 = quantity2;
	}
	public double getQuantity3() {
		return quantity3;
	}
	public void setQuantity3(double quantity3) {
		this.quantity3 = quantity3;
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
	public int getSuplID() {
		return suplID;
	}
	public void setSuplID(int suplID) {
		this.suplID = suplID;
	}
	public String getBarCode() {
		return barCode;
	}
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	public int getVarydimsID() {
		return varydimsID;
	}
	public void setVarydimsID(int varydimsID) {
		this.varydimsID = varydimsID;
	}
	public String getLotNO() {
		return lotNO;
	}
	public void setLotNO(String lotNO) {
		this.lotNO = lotNO;
	}
	public Date getAvlidDT() {
		return avlidDT;
	}
	public void setAvlidDT(Date avlidDT) {
		this.avlidDT = avlidDT;
	}
	public Date getManufactureDT() {
		return manufactureDT;
	}
	public void setManufactureDT(Date manufactureDT) {
		this.manufactureDT = manufactureDT;
	}
	public boolean isActivated() {
		return isActivated;
	}
	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}	
}

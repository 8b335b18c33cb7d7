/*
 * Describes a per-company SQLite table that holds a lot number and two dates for each CompanyID,
 * ItemID and VarydimsID, and builds the SQL that creates, indexes and drops it. Column constants
 * feed the create statement, the projection array whose positions the READ_VARYDIMS_..._INDEX
 * constants mirror, and the identity projectionMap. getTableName adds BaseOM's company suffix, and
 * the create, index and drop statements all call it, so they target the same table.
 */
package com.torbeno.android.tstock.om;

import com.torbeno.core.om.BaseOM;

import java.util.Date;
import java.util.HashMap;

/**
 *	TOM类别：Base
 *	DESC:批號資料
 */
public abstract class BaseVarydims  extends BaseOM<Varydims> {

	private static final long serialVersionUID = -3458155215045294399L;
	/**
	 * Prefix only; the table actually used is the name getTableName returns.
	 */
	public static final String TABLE_NAME = "Varydims";
	public static final String TABLE_CH_NAME = "批號資料";
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	public static final String COLUMN_NAME_ITEMID = "ItemID";
	public static final String COLUMN_NAME_VARYDIMSID = "VarydimsID";
	public static final String COLUMN_NAME_LOTNO = "LotNO";
	public static final String COLUMN_NAME_AVLIDDT = "AvlidDT";
	public static final String COLUMN_NAME_MANUFACTUREDT = "ManufactureDT";


	/**
	 * Positions of each column in READ_VARYDIMS_PROJECTION; a cursor read with that projection has
	 * LotNO at 4, and reordering the array means renumbering these.
	 */
	protected static final int READ_VARYDIMS_SERIALID_INDEX = 0;
	protected static final int READ_VARYDIMS_COMPANYID_INDEX = 1;
	protected static final int READ_VARYDIMS_ITEMID_INDEX = 2;
	protected static final int READ_VARYDIMS_VARYDIMSID_INDEX = 3;
	protected static final int READ_VARYDIMS_LOTNO_INDEX = 4;
	protected static final int READ_VARYDIMS_AVLIDDT_INDEX = 5;
	protected static final int READ_VARYDIMS_MANUFACTUREDT_INDEX = 6;

	protected static final String[] READ_VARYDIMS_PROJECTION = new String[] {
		COLUMN_NAME_SERIALID,
		COLUMN_NAME_COMPANYID,
		COLUMN_NAME_ITEMID,
		COLUMN_NAME_VARYDIMSID,
		COLUMN_NAME_LOTNO,
		COLUMN_NAME_AVLIDDT,
		COLUMN_NAME_MANUFACTUREDT
	};

	/**
	 * Maps to SerialID, the AUTOINCREMENT primary key declared in getCreateCMD.
	 */
	private long serialID;
	private int companyID;
	private int itemID;
	private int varydimsID;
	private String lotNO;
	/**
	 * Both dates are Date here but TEXT columns in the table; this class does not convert between
	 * the two.
	 */
	private Date avlidDT;
	private Date manufactureDT;

	HashMap<String, String> projectionMap;
	
	public BaseVarydims(){
		projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
		projectionMap.put(COLUMN_NAME_ITEMID, COLUMN_NAME_ITEMID);
		projectionMap.put(COLUMN_NAME_VARYDIMSID, COLUMN_NAME_VARYDIMSID);
		projectionMap.put(COLUMN_NAME_LOTNO, COLUMN_NAME_LOTNO);
		projectionMap.put(COLUMN_NAME_AVLIDDT, COLUMN_NAME_AVLIDDT);
		projectionMap.put(COLUMN_NAME_MANUFACTUREDT, COLUMN_NAME_MANUFACTUREDT);

	}
	

	/**
	 * With a company suffix of 5 this gives Varydims_5.
	 */
	public String getTableName() {
		return TABLE_NAME+"_"+getTableCompanyID();
	}

	/**
	 * IF NOT EXISTS leaves an existing table's columns unchanged, so new columns added here do not
	 * reach tables that already exist.
	 */
	public String getCreateCMD() {
		StringBuffer sb = new StringBuffer("");
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(getTableName());
		sb.append(" (");
		sb.append(COLUMN_NAME_SERIALID);
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		sb.append(",");
		sb.append(COLUMN_NAME_COMPANYID);
		sb.append(" INTEGER");
		sb.append(",");
		sb.append(COLUMN_NAME_ITEMID);
		sb.append(" INTEGER");
		sb.append(",");
		sb.append(COLUMN_NAME_VARYDIMSID);
		sb.append(" INTEGER");
		sb.append(",");
		sb.append(COLUMN_NAME_LOTNO);
		sb.append(" TEXT");
		sb.append(",");
		sb.append(COLUMN_NAME_AVLIDDT);
		sb.append(" TEXT");
		sb.append(",");
		sb.append(COLUMN_NAME_MANUFACTUREDT);
		sb.append(" TEXT");
		sb.append(");");
		return sb.toString();
	}
	
	/**
	 * One composite index, for example Varydims_5P1, with CompanyID leading, then ItemID and
	 * VarydimsID; SQLite can use it for lookups on CompanyID alone, on CompanyID with ItemID, or
	 * on all three, but not on ItemID alone.
	 */
	public String[] getCreateIndexCMD(){
		String[] createIndexStrs = new String[1];
		
		StringBuffer sb1 = new StringBuffer("");
		sb1.append("CREATE  INDEX IF NOT EXISTS ");
		sb1.append(getTableName());
		sb1.append("P1").append(" ON ");
		sb1.append(getTableName());
		sb1.append(" (");
		sb1.append(COLUMN_NAME_COMPANYID+","+COLUMN_NAME_ITEMID+","+COLUMN_NAME_VARYDIMSID);
		sb1.append(");");
		createIndexStrs[0] = sb1.toString();


		return createIndexStrs;
	}

	/**
	 * Drops only the suffixed table for the current company, along with its index.
	 */
	public String getDropCMD() {
		StringBuffer sb = new StringBuffer("DROP TABLE IF EXISTS ");
		sb.append(getTableName());
		return sb.toString();
	}
	
	public long getSerialID(){
		return serialID;
	}
	public void setSerialID(long serialID ){
		this.serialID = serialID ;
	}
	

	public int getCompanyID(){
		return companyID;
	}
	public void setCompanyID(int companyID ){
		this.companyID = companyID ;
	}
	

	public int getItemID(){
		return itemID;
	}
	public void setItemID(int itemID ){
		this.itemID = itemID ;
	}
	

	public int getVarydimsID(){
		return varydimsID;
	}
	public void setVarydimsID(int varydimsID ){
		this.varydimsID = varydimsID ;
	}
	

	public String getLotNO(){
		return lotNO;
	}
	public void setLotNO(String lotNO ){
		this.lotNO = lotNO ;
	}
	

	public Date getAvlidDT(){
		return avlidDT;
	}
	public void setAvlidDT(Date avlidDT ){
		this.avlidDT = avlidDT ;
	}
	

	public Date getManufactureDT(){
		return manufactureDT;
	}
	public void setManufactureDT(Date manufactureDT ){
		this.manufactureDT = manufactureDT ;
	}
	

}

/*
 * Describes a per-company SQLite table that links an item and unit to a barcode, a REAL ratio, a
 * VarydimsID and lot details, and builds the SQL that creates, indexes and drops it. Column
 * constants feed the create statement, the projection array whose positions the
 * READ_VRDMUNITS_..._INDEX constants mirror, and the identity projectionMap. The create, index and
 * drop statements all call getTableName, which adds BaseOM's company suffix, so they target the
 * same table.
 */
package com.torbeno.android.tstock.om;

import com.torbeno.core.om.BaseOM;

import java.util.Date;
import java.util.HashMap;

/**
 *	TOM类别：Base
 *	DESC:批號單位檔
 */
public abstract class BaseVrdmUnits  extends BaseOM<VrdmUnits> {

	private static final long serialVersionUID = 4284005760965239436L;
	/**
	 * Prefix only; getTableName adds the company suffix that the stored table carries.
	 */
	public static final String TABLE_NAME = "VrdmUnits";
	public static final String TABLE_CH_NAME = "批號單位檔";
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	public static final String COLUMN_NAME_ITEMID = "ItemID";
	public static final String COLUMN_NAME_UNIT = "Unit";
	public static final String COLUMN_NAME_BARCODE = "BarCode";
	public static final String COLUMN_NAME_RATIO = "Ratio";
	public static final String COLUMN_NAME_VARYDIMSID = "VarydimsID";
	public static final String COLUMN_NAME_LOTNO = "LotNO";
	public static final String COLUMN_NAME_AVLIDDT = "AvlidDT";
	public static final String COLUMN_NAME_MANUFACTUREDT = "ManufactureDT";


	/**
	 * Positions of each column in READ_VRDMUNITS_PROJECTION; a cursor read with that projection
	 * has BarCode at 4 and Ratio at 5, and reordering the array means renumbering these.
	 */
	protected static final int READ_VRDMUNITS_SERIALID_INDEX = 0;
	protected static final int READ_VRDMUNITS_COMPANYID_INDEX = 1;
	protected static final int READ_VRDMUNITS_ITEMID_INDEX = 2;
	protected static final int READ_VRDMUNITS_UNIT_INDEX = 3;
	protected static final int READ_VRDMUNITS_BARCODE_INDEX = 4;
	protected static final int READ_VRDMUNITS_RATIO_INDEX = 5;
	protected static final int READ_VRDMUNITS_VARYDIMSID_INDEX = 6;
	protected static final int READ_VRDMUNITS_LOTNO_INDEX = 7;
	protected static final int READ_VRDMUNITS_AVLIDDT_INDEX = 8;
	protected static final int READ_VRDMUNITS_MANUFACTUREDT_INDEX = 9;

	protected static final String[] READ_VRDMUNITS_PROJECTION = new String[] {
		COLUMN_NAME_SERIALID,
		COLUMN_NAME_COMPANYID,
		COLUMN_NAME_ITEMID,
		COLUMN_NAME_UNIT,
		COLUMN_NAME_BARCODE,
		COLUMN_NAME_RATIO,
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
	private String unit;
	private String barCode;
	/**
	 * Stored in the REAL column Ratio.
	 */
	private double ratio;
	private int varydimsID;
	private String lotNO;
	/**
	 * Date here but TEXT in the table; no conversion between the two happens in this class, and
	 * the same holds for manufactureDT.
	 */
	private Date avlidDT;
	private Date manufactureDT;

	/**
	 * Package-private map from each of the ten column names to itself.
	 */
	HashMap<String, String> projectionMap;
	
	public BaseVrdmUnits(){
		projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
		projectionMap.put(COLUMN_NAME_ITEMID, COLUMN_NAME_ITEMID);
		projectionMap.put(COLUMN_NAME_UNIT, COLUMN_NAME_UNIT);
		projectionMap.put(COLUMN_NAME_BARCODE, COLUMN_NAME_BARCODE);
		projectionMap.put(COLUMN_NAME_RATIO, COLUMN_NAME_RATIO);
		projectionMap.put(COLUMN_NAME_VARYDIMSID, COLUMN_NAME_VARYDIMSID);
		projectionMap.put(COLUMN_NAME_LOTNO, COLUMN_NAME_LOTNO);
		projectionMap.put(COLUMN_NAME_AVLIDDT, COLUMN_NAME_AVLIDDT);
		projectionMap.put(COLUMN_NAME_MANUFACTUREDT, COLUMN_NAME_MANUFACTUREDT);

	}
	

	/**
	 * With a company suffix of 5 this gives VrdmUnits_5.
	 */
	public String getTableName() {
		return TABLE_NAME+"_"+getTableCompanyID();
	}

	/**
	 * IF NOT EXISTS means an existing table keeps its old columns, so changes to this list affect
	 * only newly created tables.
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
		sb.append(COLUMN_NAME_UNIT);
		sb.append(" TEXT");
		sb.append(",");
		sb.append(COLUMN_NAME_BARCODE);
		sb.append(" TEXT");
		sb.append(",");
		sb.append(COLUMN_NAME_RATIO);
		sb.append(" REAL");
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
	 * Builds a single composite index, for example VrdmUnits_5P1, on CompanyID, ItemID, Unit and
	 * VarydimsID in that order; SQLite can use it only for lookups that start from CompanyID.
	 * BarCode is not part of any index built here.
	 */
	public String[] getCreateIndexCMD(){
		String[] createIndexStrs = new String[1];
		
		StringBuffer sb1 = new StringBuffer("");
		sb1.append("CREATE  INDEX IF NOT EXISTS ");
		sb1.append(getTableName());
		sb1.append("P1").append(" ON ");
		sb1.append(getTableName());
		sb1.append(" (");
		sb1.append(COLUMN_NAME_COMPANYID+","+COLUMN_NAME_ITEMID+","+COLUMN_NAME_UNIT+","+COLUMN_NAME_VARYDIMSID);
		sb1.append(");");
		createIndexStrs[0] = sb1.toString();


		return createIndexStrs;
	}

	/**
	 * Drops only the current company's suffixed table, and its index goes with it.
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
	

	public String getUnit(){
		return unit;
	}
	public void setUnit(String unit ){
		this.unit = unit ;
	}
	

	public String getBarCode(){
		return barCode;
	}
	public void setBarCode(String barCode ){
		this.barCode = barCode ;
	}
	

	public double getRatio(){
		return ratio;
	}
	public void setRatio(double ratio ){
		this.ratio = ratio ;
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

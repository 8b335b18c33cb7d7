/*
 * Describes one detail row of a per-company SQLite table and builds the SQL text that creates,
 * indexes and drops that table, plus an XML rendering of the row. Column names are declared once
 * as constants and reused by the create statement, by the read projection array whose positions
 * the READ_TAKESTOCKDETAIL_..._INDEX constants mirror, and by the identity projectionMap. The
 * create, index and drop statements all call getTableName, which adds the company suffix from
 * BaseOM's getTableCompanyID, so they target the same table. Row values sit in plain fields with
 * getters and setters, and toString returns toXML, which wraps the per-field elements from toXML2
 * in a Root element.
 */
package com.torbeno.android.tstock.om;

import com.torbeno.core.Constant;
import com.torbeno.core.om.BaseOM;

import java.util.Date;
import java.util.HashMap;

/**
 *	TOM类别：Base
 *	DESC:盤點上傳明細檔
 */
public abstract class BaseTakeStockDetail  extends BaseOM<TakeStockDetail> {

	private static final long serialVersionUID = 3797606301973748405L;
	/**
	 * Only the prefix of the real table name: getTableName adds a company suffix, so SQL built
	 * elsewhere should use getTableName rather than this constant.
	 */
	public static final String TABLE_NAME = "TakeStockDetail";
	public static final String TABLE_CH_NAME = "盤點上傳明細檔";
	/**
	 * These constants are the single spelling shared by the create statement, the projection array
	 * and projectionMap; renaming one renames the SQLite column, and tables already created under
	 * the old name would no longer match.
	 */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	public static final String COLUMN_NAME_PDAID = "PdaID";
	public static final String COLUMN_NAME_WAREID = "WareID";
	public static final String COLUMN_NAME_TAKESERIALID = "TakeSerialID";
	public static final String COLUMN_NAME_TAKEID = "TakeID";
	public static final String COLUMN_NAME_TAKEDATE = "TakeDate";
	public static final String COLUMN_NAME_TAKEFLAG = "TakeFlag";
	public static final String COLUMN_NAME_SITEID = "SiteID";
	public static final String COLUMN_NAME_ITEMID = "ItemID";
	public static final String COLUMN_NAME_UNIT1 = "Unit1";
	public static final String COLUMN_NAME_UNIT2 = "Unit2";
	public static final String COLUMN_NAME_UNIT3 = "Unit3";
	public static final String COLUMN_NAME_QUANTITY1 = "Quantity1";
	public static final String COLUMN_NAME_QUANTITY2 = "Quantity2";
	public static final String COLUMN_NAME_QUANTITY3 = "Quantity3";
	public static final String COLUMN_NAME_VARYDIMSID = "VarydimsID";


	/**
	 * Each value is the position of its column in READ_TAKESTOCKDETAIL_PROJECTION, so a cursor
	 * read with that projection has ItemID at 9 and VarydimsID at 16; reordering the array means
	 * renumbering these.
	 */
	protected static final int READ_TAKESTOCKDETAIL_SERIALID_INDEX = 0;
	protected static final int READ_TAKESTOCKDETAIL_COMPANYID_INDEX = 1;
	protected static final int READ_TAKESTOCKDETAIL_PDAID_INDEX = 2;
	protected static final int READ_TAKESTOCKDETAIL_WAREID_INDEX = 3;
	protected static final int READ_TAKESTOCKDETAIL_TAKESERIALID_INDEX = 4;
	protected static final int READ_TAKESTOCKDETAIL_TAKEID_INDEX = 5;
	protected static final int READ_TAKESTOCKDETAIL_TAKEDATE_INDEX = 6;
	protected static final int READ_TAKESTOCKDETAIL_TAKEFLAG_INDEX = 7;
	protected static final int READ_TAKESTOCKDETAIL_SITEID_INDEX = 8;
	protected static final int READ_TAKESTOCKDETAIL_ITEMID_INDEX = 9;
	protected static final int READ_TAKESTOCKDETAIL_UNIT1_INDEX = 10;
	protected static final int READ_TAKESTOCKDETAIL_UNIT2_INDEX = 11;
	protected static final int READ_TAKESTOCKDETAIL_UNIT3_INDEX = 12;
	protected static final int READ_TAKESTOCKDETAIL_QUANTITY1_INDEX = 13;
	protected static final int READ_TAKESTOCKDETAIL_QUANTITY2_INDEX = 14;
	protected static final int READ_TAKESTOCKDETAIL_QUANTITY3_INDEX = 15;
	protected static final int READ_TAKESTOCKDETAIL_VARYDIMSID_INDEX = 16;

	/**
	 * This order fixes the cursor positions the index constants above rely on; it covers the 17
	 * table columns and leaves out userNo.
	 */
	protected static final String[] READ_TAKESTOCKDETAIL_PROJECTION = new String[] {
		COLUMN_NAME_SERIALID,
		COLUMN_NAME_COMPANYID,
		COLUMN_NAME_PDAID,
		COLUMN_NAME_WAREID,
		COLUMN_NAME_TAKESERIALID,
		COLUMN_NAME_TAKEID,
		COLUMN_NAME_TAKEDATE,
		COLUMN_NAME_TAKEFLAG,
		COLUMN_NAME_SITEID,
		COLUMN_NAME_ITEMID,
		COLUMN_NAME_UNIT1,
		COLUMN_NAME_UNIT2,
		COLUMN_NAME_UNIT3,
		COLUMN_NAME_QUANTITY1,
		COLUMN_NAME_QUANTITY2,
		COLUMN_NAME_QUANTITY3,
		COLUMN_NAME_VARYDIMSID
	};

	/**
	 * Maps to SerialID, which getCreateCMD declares INTEGER PRIMARY KEY AUTOINCREMENT.
	 */
	private long serialID;
	private int companyID;
	private int pdaID;
	private int wareID;
	private long takeSerialID;
	private int takeID;
	private Date takeDate;
	private int takeFlag;
	private int siteID;
	private int itemID;
	private String unit1;
	private String unit2;
	private String unit3;
	private double quantity1;
	private double quantity2;
	private double quantity3;
	private int varydimsID;
	/**
	 * userNo has no column: getCreateCMD, the projection and projectionMap all omit it, and it
	 * appears only in the XML from toXML2.
	 */
	private String	userNo;

	/**
	 * Package-private map from each column name to itself, covering the same 17 columns as the
	 * projection.
	 */
	HashMap<String, String> projectionMap;
	
	/**
	 * Rebuilt on every construction, so each instance holds its own projectionMap.
	 */
	public BaseTakeStockDetail(){
		projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
		projectionMap.put(COLUMN_NAME_PDAID, COLUMN_NAME_PDAID);
		projectionMap.put(COLUMN_NAME_WAREID, COLUMN_NAME_WAREID);
		projectionMap.put(COLUMN_NAME_TAKESERIALID, COLUMN_NAME_TAKESERIALID);
		projectionMap.put(COLUMN_NAME_TAKEID, COLUMN_NAME_TAKEID);
		projectionMap.put(COLUMN_NAME_TAKEDATE, COLUMN_NAME_TAKEDATE);
		projectionMap.put(COLUMN_NAME_TAKEFLAG, COLUMN_NAME_TAKEFLAG);
		projectionMap.put(COLUMN_NAME_SITEID, COLUMN_NAME_SITEID);
		projectionMap.put(COLUMN_NAME_ITEMID, COLUMN_NAME_ITEMID);
		projectionMap.put(COLUMN_NAME_UNIT1, COLUMN_NAME_UNIT1);
		projectionMap.put(COLUMN_NAME_UNIT2, COLUMN_NAME_UNIT2);
		projectionMap.put(COLUMN_NAME_UNIT3, COLUMN_NAME_UNIT3);
		projectionMap.put(COLUMN_NAME_QUANTITY1, COLUMN_NAME_QUANTITY1);
		projectionMap.put(COLUMN_NAME_QUANTITY2, COLUMN_NAME_QUANTITY2);
		projectionMap.put(COLUMN_NAME_QUANTITY3, COLUMN_NAME_QUANTITY3);
		projectionMap.put(COLUMN_NAME_VARYDIMSID, COLUMN_NAME_VARYDIMSID);

	}
	

	/**
	 * Appends whatever BaseOM's getTableCompanyID returns; if it returned 5, the name would be
	 * TakeStockDetail_5, so each company's rows live in a separate table.
	 */
	public String getTableName() {
		return TABLE_NAME+"_"+getTableCompanyID();
	}

	/**
	 * Because of IF NOT EXISTS, running this against an existing table leaves that table's columns
	 * unchanged, so a column added here never reaches tables created earlier. TakeDate is stored
	 * as TEXT and the three quantities as REAL.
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
		sb.append(COLUMN_NAME_PDAID);
		sb.append(" INTEGER");
		sb.append(",");
		sb.append(COLUMN_NAME_WAREID);
		sb.append(" INTEGER");
		sb.append(",");
		sb.append(COLUMN_NAME_TAKESERIALID);
		sb.append(" INTEGER");
		sb.append(",");
		sb.append(COLUMN_NAME_TAKEID);
		sb.append(" INTEGER");
		sb.append(",");
		sb.append(COLUMN_NAME_TAKEDATE);
		sb.append(" TEXT");
		sb.append(",");
		sb.append(COLUMN_NAME_TAKEFLAG);
		sb.append(" TEXT");
		sb.append(",");
		sb.append(COLUMN_NAME_SITEID);
		sb.append(" INTEGER");
		sb.append(",");
		sb.append(COLUMN_NAME_ITEMID);
		sb.append(" INTEGER");
		sb.append(",");
		sb.append(COLUMN_NAME_UNIT1);
		sb.append(" TEXT");
		sb.append(",");
		sb.append(COLUMN_NAME_UNIT2);
		sb.append(" TEXT");
		sb.append(",");
		sb.append(COLUMN_NAME_UNIT3);
		sb.append(" TEXT");
		sb.append(",");
		sb.append(COLUMN_NAME_QUANTITY1);
		sb.append(" REAL");
		sb.append(",");
		sb.append(COLUMN_NAME_QUANTITY2);
		sb.append(" REAL");
		sb.append(",");
		sb.append(COLUMN_NAME_QUANTITY3);
		sb.append(" REAL");
		sb.append(",");
		sb.append(COLUMN_NAME_VARYDIMSID);
		sb.append(" INTEGER");
		sb.append(");");
		return sb.toString();
	}
	
	/**
	 * Returns seven single-column index statements, which the caller must run one by one; each
	 * index is named after the table plus P1 to P7, for example TakeStockDetail_5P3 on TakeID. The
	 * slot order does not follow the column order: P5 indexes WareID and P7 indexes TakeSerialID.
	 */
	public String[] getCreateIndexCMD(){
		// The array length must equal the number of statements built below, or a slot stays null.
		String[] createIndexStrs = new String[7];
		
		StringBuffer sb1 = new StringBuffer("");
		sb1.append("CREATE  INDEX IF NOT EXISTS ");
		sb1.append(getTableName());
		sb1.append("P1").append(" ON ");
		sb1.append(getTableName());
		sb1.append(" (");
		sb1.append(COLUMN_NAME_COMPANYID);
		sb1.append(");");
		createIndexStrs[0] = sb1.toString();

		StringBuffer sb2 = new StringBuffer("");
		sb2.append("CREATE  INDEX IF NOT EXISTS ");
		sb2.append(getTableName());
		sb2.append("P2").append(" ON ");
		sb2.append(getTableName());
		sb2.append(" (");
		sb2.append(COLUMN_NAME_PDAID);
		sb2.append(");");
		createIndexStrs[1] = sb2.toString();

		StringBuffer sb3 = new StringBuffer("");
		sb3.append("CREATE  INDEX IF NOT EXISTS ");
		sb3.append(getTableName());
		sb3.append("P3").append(" ON ");
		sb3.append(getTableName());
		sb3.append(" (");
		sb3.append(COLUMN_NAME_TAKEID);
		sb3.append(");");
		createIndexStrs[2] = sb3.toString();

		StringBuffer sb4 = new StringBuffer("");
		sb4.append("CREATE  INDEX IF NOT EXISTS ");
		sb4.append(getTableName());
		sb4.append("P4").append(" ON ");
		sb4.append(getTableName());
		sb4.append(" (");
		sb4.append(COLUMN_NAME_TAKEDATE);
		sb4.append(");");
		createIndexStrs[3] = sb4.toString();

		StringBuffer sb5 = new StringBuffer("");
		sb5.append("CREATE  INDEX IF NOT EXISTS ");
		sb5.append(getTableName());
		sb5.append("P5").append(" ON ");
		sb5.append(getTableName());
		sb5.append(" (");
		sb5.append(COLUMN_NAME_WAREID);
		sb5.append(");");
		createIndexStrs[4] = sb5.toString();

		StringBuffer sb6 = new StringBuffer("");
		sb6.append("CREATE  INDEX IF NOT EXISTS ");
		sb6.append(getTableName());
		sb6.append("P6").append(" ON ");
		sb6.append(getTableName());
		sb6.append(" (");
		sb6.append(COLUMN_NAME_SITEID);
		sb6.append(");");
		createIndexStrs[5] = sb6.toString();

		StringBuffer sb7 = new StringBuffer("");
		sb7.append("CREATE  INDEX IF NOT EXISTS ");
		sb7.append(getTableName());
		sb7.append("P7").append(" ON ");
		sb7.append(getTableName());
		sb7.append(" (");
		sb7.append(COLUMN_NAME_TAKESERIALID);
		sb7.append(");");
		createIndexStrs[6] = sb7.toString();

		return createIndexStrs;
	}

	/**
	 * Drops only the current company's suffixed table; SQLite drops that table's indexes along
	 * with it.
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
	

	public int getPdaID(){
		return pdaID;
	}
	public void setPdaID(int pdaID ){
		this.pdaID = pdaID ;
	}
	

	public int getTakeID(){
		return takeID;
	}
	public void setTakeID(int takeID ){
		this.takeID = takeID ;
	}
	

	public Date getTakeDate(){
		return takeDate;
	}
	public void setTakeDate(Date takeDate ){
		this.takeDate = takeDate ;
	}
	

	public int getWareID(){
		return wareID;
	}
	public void setWareID(int wareID ){
		this.wareID = wareID ;
	}
	

	public long getTakeSerialID(){
		return takeSerialID;
	}
	public void setTakeSerialID(long takeSerialID ){
		this.takeSerialID = takeSerialID ;
	}
	

	public int getTakeFlag(){
		return takeFlag;
	}
	public void setTakeFlag(int takeFlag ){
		this.takeFlag = takeFlag ;
	}
	

	public int getSiteID(){
		return siteID;
	}
	public void setSiteID(int siteID ){
		this.siteID = siteID ;
	}
	

	public int getItemID(){
		return itemID;
	}
	public void setItemID(int itemID ){
		this.itemID = itemID ;
	}
	

	public String getUnit1(){
		return unit1;
	}
	public void setUnit1(String unit1 ){
		this.unit1 = unit1 ;
	}
	

	public String getUnit2(){
		return unit2;
	}
	public void setUnit2(String unit2 ){
		this.unit2 = unit2 ;
	}
	

	public String getUnit3(){
		return unit3;
	}
	public void setUnit3(String unit3 ){
		this.unit3 = unit3 ;
	}
	

	public double getQuantity1(){
		return quantity1;
	}
	public void setQuantity1(double quantity1 ){
		this.quantity1 = quantity1 ;
	}
	

	public double getQuantity2(){
		return quantity2;
	}
	public void setQuantity2(double quantity2 ){
		this.quantity2 = quantity2 ;
	}
	

	public double getQuantity3(){
		return quantity3;
	}
	public void setQuantity3(double quantity3 ){
		this.quantity3 = quantity3 ;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public int getVarydimsID(){
		return varydimsID;
	}
	public void setVarydimsID(int varydimsID ){
		this.varydimsID = varydimsID ;
	}
	
	/**
	 * Logging or concatenating a detail therefore prints the whole XML document.
	 */
	@Override
	public String toString() {
		return this.toXML();
	}

	/**
	 * Wraps the fields from toXML2 in a Root element marked TAKESTOCK, with DetailSize always
	 * written as 0.
	 */
	public String toXML() {
		StringBuffer sb = new StringBuffer("");
		sb.append("<Root TableName='TAKESTOCK'>").append("\n");
			sb.append("<DetailSize>").append(0).append("</DetailSize>").append("\n");
			sb.append(toXML2());
		sb.append("</Root>").append("\n");

		return  sb.toString();
	}

	/**
	 * Writes one element per field in a fixed order, each on its own line. serialID and
	 * takeSerialID are not written, but userNo is. A null String field comes out as the text null,
	 * because StringBuffer.append writes "null" for a null reference.
	 */
	public String toXML2() {
		StringBuffer sb = new StringBuffer("");
		sb.append("<CompanyID>").append(companyID).append("</CompanyID>").append("\n");
		sb.append("<PdaID>").append(pdaID).append("</PdaID>").append("\n");
		sb.append("<WareID>").append(wareID).append("</WareID>").append("\n");
		sb.append("<TakeID>").append(takeID).append("</TakeID>").append("\n");
		// takeDate is formatted through Constant.sqliteDF rather than Date.toString.
		sb.append("<TakeDate>").append(Constant.sqliteDF.format(takeDate)).append("</TakeDate>").append("\n");
		sb.append("<TakeFlag>").append(takeFlag).append("</TakeFlag>").append("\n");
		sb.append("<SiteID>").append(siteID).append("</SiteID>").append("\n");
		sb.append("<ItemID>").append(itemID).append("</ItemID>").append("\n");
		sb.append("<Unit1>").append(getUnit1()).append("</Unit1>").append("\n");
		sb.append("<Unit2>").append(getUnit2()).append("</Unit2>").append("\n");
		sb.append("<Unit3>").append(getUnit3()).append("</Unit3>").append("\n");
		sb.append("<Quantity1>").append(quantity1).append("</Quantity1>").append("\n");
		sb.append("<Quantity2>").append(quantity2).append("</Quantity2>").append("\n");
		sb.append("<Quantity3>").append(quantity3).append("</Quantity3>").append("\n");
		sb.append("<UserNo>").append(userNo).append("</UserNo>").append("\n");
		sb.append("<VarydimsID>").append(varydimsID).append("</VarydimsID>").append("\n");

		return  sb.toString();
	}

}

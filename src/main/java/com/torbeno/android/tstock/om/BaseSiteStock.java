/*
 * Describes one row of the per-company SiteStock table and the SQLite statements that manage it.
 * getTableName builds the physical table name from TABLE_NAME and getTableCompanyID. getCreateCMD,
 * getCreateIndexCMD and getDropCMD all embed that name, so tables for different getTableCompanyID
 * values stay apart. READ_SITESTOCK_PROJECTION lists the columns in a fixed order, and the
 * READ_SITESTOCK_*_INDEX constants give each column's position in that array. The thirteen private
 * fields mirror the thirteen columns and are reached only through getters and setters.
 */
package com.torbeno.android.tstock.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 *此類別會是SiteStock.java的父類別，
 *主要用來定義SiteStock資料表結構, 另外定義creatSQL語法, dropSQL語法...

 */
public abstract class BaseSiteStock extends BaseOM<SiteStock> {

    private static final long serialVersionUID = 1025740500190287024L;

    /**
     * TABLE_NAME is only the prefix; the real table name also carries the suffix added in
     * getTableName.
     */
    public static final String TABLE_NAME = "SiteStock";
    public static final String TABLE_CH_NAME = "庫存檔";

    //欄位名稱
    public static final String COLUMN_NAME_SERIALID = "SerialID";
    public static final String COLUMN_NAME_COMPANYID = "CompanyID";
    public static final String COLUMN_NAME_WAREHOUSEID = "WarehouseID";
    public static final String COLUMN_NAME_SITEID = "SiteID";
    public static final String COLUMN_NAME_ITEMID = "ItemID";
    public static final String COLUMN_NAME_SITEQTY = "SiteQty";
    public static final String COLUMN_NAME_UNIT = "Unit";
    public static final String COLUMN_NAME_UNIT1 = "Unit1";
    public static final String COLUMN_NAME_UNIT1QTY = "Unit1Qty";
    public static final String COLUMN_NAME_UNIT2 = "Unit2";
    public static final String COLUMN_NAME_UNIT2QTY = "Unit2Qty";
    public static final String COLUMN_NAME_UNIT3 = "Unit3";
    public static final String COLUMN_NAME_UNIT3QTY = "Unit3Qty";

    /**
     * Column order here fixes the positions the READ_SITESTOCK_*_INDEX constants point at. The
     * trailing comma adds no element, so the array has 13 entries, indexed 0 to 12. It names
     * constants inherited by SiteStock, which resolve to the same strings as the ones above.
     */
    protected static final String[] READ_SITESTOCK_PROJECTION = {
            SiteStock.COLUMN_NAME_SERIALID,
            SiteStock.COLUMN_NAME_COMPANYID,
            SiteStock.COLUMN_NAME_WAREHOUSEID,
            SiteStock.COLUMN_NAME_SITEID,
            SiteStock.COLUMN_NAME_ITEMID,
            SiteStock.COLUMN_NAME_SITEQTY,
            SiteStock.COLUMN_NAME_UNIT,
            SiteStock.COLUMN_NAME_UNIT1,
            SiteStock.COLUMN_NAME_UNIT1QTY,
            SiteStock.COLUMN_NAME_UNIT2,
            SiteStock.COLUMN_NAME_UNIT2QTY,
            SiteStock.COLUMN_NAME_UNIT3,
            SiteStock.COLUMN_NAME_UNIT3QTY,
    };

    /**
     * Each index equals the column's position in READ_SITESTOCK_PROJECTION; for example, SiteID is
     * at 3. Reorder both together, or a read by index returns the wrong column.
     */
    protected static final int READ_SITESTOCK_SERIALID_INDEX = 0;
    protected static final int READ_SITESTOCK_COMPANYID_INDEX = 1;
    protected static final int READ_SITESTOCK_WAREHOUSEID_INDEX = 2;
    protected static final int READ_SITESTOCK_SITEID_INDEX = 3;
    protected static final int READ_SITESTOCK_ITEMID_INDEX = 4;
    protected static final int READ_SITESTOCK_SITEQTY_INDEX = 5;
    protected static final int READ_SITESTOCK_UNIT_INDEX = 6;
    protected static final int READ_SITESTOCK_UNIT1_INDEX = 7;
    protected static final int READ_SITESTOCK_UNIT1QTY_INDEX = 8;
    protected static final int READ_SITESTOCK_UNIT2_INDEX = 9;
    protected static final int READ_SITESTOCK_UNIT2QTY_INDEX = 10;
    protected static final int READ_SITESTOCK_UNIT3_INDEX = 11;
    protected static final int READ_SITESTOCK_UNIT3QTY_INDEX = 12;

    /**
     * serialID is a long because an SQLite INTEGER PRIMARY KEY holds 64-bit values.
     */
    private long serialID;
    private int companyID;
    private int warehouseID;
    private int siteID;
    private int itemID;
    /**
     * Quantities are doubles to match the REAL columns, so fractional amounts are kept.
     */
    private double siteQty;
    private String unit;
    private String unit1;
    private double unit1Qty;
    private String unit2;
    private double unit2Qty;
    private String unit3;
    private double unit3Qty;

    //欄位名稱對照表
    HashMap<String, String> projectionMap  = new HashMap<String, String>();

    /**
     * Fills the per-instance projectionMap with every column name mapped to itself, all thirteen
     * columns, so a lookup by column name gives back the same name.
     */
    public BaseSiteStock(){
        projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
        projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
        projectionMap.put(COLUMN_NAME_WAREHOUSEID, COLUMN_NAME_WAREHOUSEID);
        projectionMap.put(COLUMN_NAME_SITEID, COLUMN_NAME_SITEID);
        projectionMap.put(COLUMN_NAME_ITEMID, COLUMN_NAME_ITEMID);
        projectionMap.put(COLUMN_NAME_SITEQTY, COLUMN_NAME_SITEQTY);
        projectionMap.put(COLUMN_NAME_UNIT, COLUMN_NAME_UNIT);
        projectionMap.put(COLUMN_NAME_UNIT1, COLUMN_NAME_UNIT1);
        projectionMap.put(COLUMN_NAME_UNIT1QTY, COLUMN_NAME_UNIT1QTY);
        projectionMap.put(COLUMN_NAME_UNIT2, COLUMN_NAME_UNIT2);
        projectionMap.put(COLUMN_NAME_UNIT2QTY, COLUMN_NAME_UNIT2QTY);
        projectionMap.put(COLUMN_NAME_UNIT3, COLUMN_NAME_UNIT3);
        projectionMap.put(COLUMN_NAME_UNIT3QTY, COLUMN_NAME_UNIT3QTY);
    }

    /**
     * @return the tableName
     */
    @Override
    public String getTableName() {
        // Appends an underscore and getTableCompanyID to the prefix; if that returned 5, the table
        // would be SiteStock_5. Every SQL statement below calls this, so for a given company they
        // all target the same table.
        return TABLE_NAME+"_"+getTableCompanyID();
    }

    /** 取得建立資料表的SQL語法.
     */
    @Override
    public String getCreateCMD() {
        // Declaring SerialID as INTEGER PRIMARY KEY AUTOINCREMENT makes SQLite assign increasing
        // ids that are not reused after deletes. IF NOT EXISTS lets the statement run again
        // without error when the table is already there.
        String creatStr = "CREATE TABLE IF NOT EXISTS " + getTableName() + " (" +
                "SerialID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "CompanyID INTEGER," +
                "WarehouseID INTEGER," +
                "SiteID INTEGER," +
                "ItemID INTEGER," +
                "SiteQty REAL," +
                "Unit TEXT," +
                "Unit1 TEXT," +
                "Unit1Qty REAL," +
                "Unit2 TEXT," +
                "Unit2Qty REAL," +
                "Unit3 TEXT," +
                "Unit3Qty REAL" +
                ");";
        return creatStr;
    }

    /** 取得建立索引的SQL語法.
     */
    @Override
    public String[] getCreateIndexCMD() {
        //建立Index
        String SQLCreateIndexCompanyID = "CREATE  INDEX IF NOT EXISTS "+ getTableName()+"P1 ON "+ getTableName()+" (CompanyID);";
        // Index names are the table name plus P1 to P4, such as SiteStock_5P2 for WarehouseID, so
        // each company table gets its own indexes. These must run after the getCreateCMD statement
        // because they refer to the table.
        String SQLCreateIndexWarehouseID = "CREATE  INDEX IF NOT EXISTS "+ getTableName()+"P2 ON "+ getTableName()+" (WarehouseID);";
        String SQLCreateIndexSiteID = "CREATE  INDEX IF NOT EXISTS "+ getTableName()+"P3 ON "+ getTableName()+" (SiteID);";
        String SQLCreateIndexItemID = "CREATE  INDEX IF NOT EXISTS "+ getTableName()+"P4 ON "+ getTableName()+" (ItemID);";

        // The array holds the four statements in P1 to P4 order, indexing CompanyID, WarehouseID,
        // SiteID and ItemID.
        String[] creatIndexStrArray = {
                SQLCreateIndexCompanyID,
                SQLCreateIndexWarehouseID,
                SQLCreateIndexSiteID,
                SQLCreateIndexItemID
        };
        return creatIndexStrArray;
    }

    /** 取得刪除資料表的SQL語法.
     */
    @Override
    public String getDropCMD() {
        // IF EXISTS makes dropping a missing table a no-op instead of an error; SQLite also drops
        // the table's indexes along with it.
        return "DROP TABLE IF EXISTS " + getTableName();
    }

    /**
     * @return the serialID
     */
    public long getSerialID() {
        return serialID;
    }

    /**
     * @param serialID the serialID to set
     */
    public void setSerialID(long serialID) {
        this.serialID = serialID;
    }

    /**
     * @return the companyID
     */
    public int getCompanyID() {
        return companyID;
    }

    /**
     * @param companyID the companyID to set
     */
    public void setCompanyID(int companyID) {
        this.companyID = companyID;
    }

    /**
     * @return the warehouseID
     */
    public int getWarehouseID() {
        return warehouseID;
    }

    /**
     * @param warehouseID the warehouseID to set
     */
    public void setWarehouseID(int warehouseID) {
        this.warehouseID = warehouseID;
    }

    /**
     * @return the siteID
     */
    public int getSiteID() {
        return siteID;
    }

    /**
     * @param siteID the siteID to set
     */
    public void setSiteID(int siteID) {
        this.siteID = siteID;
    }

    /**
     * @return the itemID
     */
    public int getItemID() {
        return itemID;
    }

    /**
     * @param itemID the itemID to set
     */
    public void setItemID(int itemID) {
        this.itemID = itemID;
    }

    /**
     * @return the siteQty
     */
    public double getSiteQty() {
        return siteQty;
    }

    /**
     * @param siteQty the siteQty to set
     */
    public void setSiteQty(double siteQty) {
        this.siteQty = siteQty;
    }

    /**
     * @return the unit
     */
    public String getUnit() {
        return unit;
    }

    /**
     * @param unit the unit to set
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * @return the unit1
     */
    public String getUnit1() {
        return unit1;
    }

    /**
     * @param unit1 the unit1 to set
     */
    public void setUnit1(String unit1) {
        this.unit1 = unit1;
    }

    /**
     * @return the unit1Qty
     */
    public double getUnit1Qty() {
        return unit1Qty;
    }

    /**
     * @param unit1Qty the unit1Qty to set
     */
    public void setUnit1Qty(double unit1Qty) {
        this.unit1Qty = unit1Qty;
    }

    /**
     * @return the unit2
     */
    public String getUnit2() {
        return unit2;
    }

    /**
     * @param unit2 the unit2 to set
     */
    public void setUnit2(String unit2) {
        this.unit2 = unit2;
    }

    /**
     * @return the unit2Qty
     */
    public double getUnit2Qty() {
        return unit2Qty;
    }

    /**
     * @param unit2Qty the unit2Qty to set
     */
    public void setUnit2Qty(double unit2Qty) {
        this.unit2Qty = unit2Qty;
    }

    /**
     * @return the unit3
     */
    public String getUnit3() {
        return unit3;
    }

    /**
     * @param unit3 the unit3 to set
     */
    public void setUnit3(String unit3) {
        this.unit3 = unit3;
    }

    /**
     * @return the unit3Qty
     */
    public double getUnit3Qty() {
        return unit3Qty;
    }

    /**
     * @param unit3Qty the unit3Qty to set
     */
    public void setUnit3Qty(double unit3Qty) {
        this.unit3Qty = unit3Qty;
    }
}

/*
 * Describes one row of the per-company StoreSite table, holding a SiteID, a SiteNO and a
 * WarehouseID, plus the SQLite statements that create, index and drop it. The table name comes
 * from getTableName and is shared by every statement. READ_STORESITE_PROJECTION fixes the column
 * order that the READ_STORESITE_*_INDEX constants point into. The five private fields mirror the
 * five columns.
 */
package com.torbeno.android.tstock.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 *此類別會是StoreSite.java的父類別，
 *主要用來定義StoreSite資料表結構, 另外定義creatSQL語法, dropSQL語法...

 */
public abstract class BaseStoreSite extends BaseOM<StoreSite> {

    private static final long serialVersionUID = -9008918088559671787L;

    public static final String TABLE_NAME = "StoreSite";
    public static final String TABLE_CH_NAME = "儲位檔";

    //欄位名稱
    public static final String COLUMN_NAME_SERIALID = "SerialID";
    public static final String COLUMN_NAME_COMPANYID = "CompanyID";
    public static final String COLUMN_NAME_SITEID = "SiteID";
    public static final String COLUMN_NAME_SITENO = "SiteNO";
    public static final String COLUMN_NAME_WAREHOUSEID = "WarehouseID";

    public static final String SITENO_0 = "0";

    /**
     * Column order fixes the positions used by the READ_STORESITE_*_INDEX constants; even with the
     * trailing comma, the array has five entries, 0 to 4.
     */
    protected static final String[] READ_STORESITE_PROJECTION = {
            StoreSite.COLUMN_NAME_SERIALID,
            StoreSite.COLUMN_NAME_COMPANYID,
            StoreSite.COLUMN_NAME_SITEID,
            StoreSite.COLUMN_NAME_SITENO,
            StoreSite.COLUMN_NAME_WAREHOUSEID,
    };

    /**
     * SiteNO sits at 3 and WarehouseID at 4, matching the projection; change both together.
     */
    protected static final int READ_STORESITE_SERIALID_INDEX = 0;
    protected static final int READ_STORESITE_COMPANYID_INDEX = 1;
    protected static final int READ_STORESITE_SITEID_INDEX = 2;
    protected static final int READ_STORESITE_SITENO_INDEX = 3;
    protected static final int READ_STORESITE_WAREHOUSEID_INDEX = 4;

    private long serialID;
    private int companyID;
    private int siteID;
    /**
     * siteNO is text, unlike the numeric siteID, so it is stored in a TEXT column.
     */
    private String siteNO;
    private int warehouseID;

    //欄位名稱對照表
    HashMap<String, String> projectionMap  = new HashMap<String, String>();

    /**
     * Fills the per-instance projectionMap with each of the five column names mapped to itself.
     */
    public BaseStoreSite(){
        projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
        projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
        projectionMap.put(COLUMN_NAME_SITEID, COLUMN_NAME_SITEID);
        projectionMap.put(COLUMN_NAME_SITENO, COLUMN_NAME_SITENO);
        projectionMap.put(COLUMN_NAME_WAREHOUSEID, COLUMN_NAME_WAREHOUSEID);
    }

    /**
     * @return the tableName
     */
    @Override
    public String getTableName() {
        // The name is the prefix, an underscore and getTableCompanyID; a value of 5 gives
        // StoreSite_5.
        return TABLE_NAME+"_"+getTableCompanyID();
    }

    /** 取得建立資料表的SQL語法.
     */
    @Override
    public String getCreateCMD() {
        // SerialID is the SQLite autoincrement key, so ids of deleted rows are not handed out
        // again. IF NOT EXISTS makes repeat runs harmless.
        String creatStr = "CREATE TABLE IF NOT EXISTS " + getTableName() + " (" +
                "SerialID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "CompanyID INTEGER," +
                "SiteID INTEGER," +
                "SiteNO TEXT," +
                "WarehouseID INTEGER" +
                ");";
        return creatStr;
    }

    /** 取得建立索引的SQL語法.
     */
    @Override
    public String[] getCreateIndexCMD() {
        //建立Index
        String SQLCreateIndexCompanyID = "CREATE  INDEX IF NOT EXISTS "+ getTableName()+"P1 ON "+ getTableName()+" (CompanyID);";
        // Indexes are named after the table with P1 to P3, such as StoreSite_5P3 on WarehouseID.
        // They need the table to exist first.
        String SQLCreateIndexSiteID = "CREATE  INDEX IF NOT EXISTS "+ getTableName()+"P2 ON "+ getTableName()+" (SiteID);";
        String SQLCreateIndexWarehouseID = "CREATE  INDEX IF NOT EXISTS "+ getTableName()+"P3 ON "+ getTableName()+" (WarehouseID);";

        String[] creatIndexStrArray = {
                SQLCreateIndexCompanyID,
                SQLCreateIndexSiteID,
                SQLCreateIndexWarehouseID
        };

        return creatIndexStrArray;
    }

    /** 取得刪除資料表的SQL語法.
     */
    @Override
    public String getDropCMD() {
        // IF EXISTS avoids an error when the table is missing; its indexes go with it.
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
     * @return the siteNO
     */
    public String getSiteNO() {
        return siteNO;
    }

    /**
     * @param siteNO the siteNO to set
     */
    public void setSiteNO(String siteNO) {
        this.siteNO = siteNO;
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

}

/*
 * Describes one row of the per-company Suppliers table, holding a numeric SuplID with SuplNO and
 * SuplNM text, plus the SQLite statements that create, index and drop that table. Every statement
 * takes its table name from getTableName. READ_SUPPLIERS_PROJECTION sets the column order, and the
 * READ_SUPPLIERS_*_INDEX constants give positions in it. The five private fields mirror the five
 * columns.
 */
package com.torbeno.android.tstock.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 *此類別會是Suppliers.java的父類別，
 *主要用來定義Suppliers資料表結構, 另外定義creatSQL語法, dropSQL語法...

 */
public abstract class BaseSuppliers extends BaseOM<Suppliers> {

    private static final long serialVersionUID = 5965875289385946121L;

    public static final String TABLE_NAME = "Suppliers";
    public static final String TABLE_CH_NAME = "廠商檔";

    //欄位名稱
    public static final String COLUMN_NAME_SERIALID = "SerialID";
    public static final String COLUMN_NAME_COMPANYID = "CompanyID";
    public static final String COLUMN_NAME_SUPLID = "SuplID";
    public static final String COLUMN_NAME_SUPLNO = "SuplNO";
    public static final String COLUMN_NAME_SUPLNM = "SuplNM";

    /**
     * Order fixes the positions the index constants below refer to, from SerialID at 0 through
     * SuplNM at 4.
     */
    protected static final String[] READ_SUPPLIERS_PROJECTION = {
            Suppliers.COLUMN_NAME_SERIALID,
            Suppliers.COLUMN_NAME_COMPANYID,
            Suppliers.COLUMN_NAME_SUPLID,
            Suppliers.COLUMN_NAME_SUPLNO,
            Suppliers.COLUMN_NAME_SUPLNM
    };

    /**
     * Each value is its column's position in READ_SUPPLIERS_PROJECTION; keep the two in step when
     * adding or moving a column.
     */
    protected static final int READ_SUPPLIERS_SERIALID_INDEX = 0;
    protected static final int READ_SUPPLIERS_COMPANYID_INDEX = 1;
    protected static final int READ_SUPPLIERS_SUPLID_INDEX = 2;
    protected static final int READ_SUPPLIERS_SUPLNO_INDEX = 3;
    protected static final int READ_SUPPLIERS_SUPLNM_INDEX = 4;

    private long serialID;
    private int companyID;
    private int suplID;
    private String suplNO;
    private String suplNM;

    //欄位名稱對照表
    HashMap<String, String> projectionMap  = new HashMap<String, String>();

    /**
     * Adds one identity entry per column to the per-instance projectionMap, five in all.
     */
    public BaseSuppliers(){
        projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
        projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
        projectionMap.put(COLUMN_NAME_SUPLID, COLUMN_NAME_SUPLID);
        projectionMap.put(COLUMN_NAME_SUPLNO, COLUMN_NAME_SUPLNO);
        projectionMap.put(COLUMN_NAME_SUPLNM, COLUMN_NAME_SUPLNM);
    }

    /**
     * @return the tableName
     */
    @Override
    public String getTableName() {
        // If getTableCompanyID returned 5, the name would be Suppliers_5, and the index names
        // below would become Suppliers_5P1 and Suppliers_5P2.
        return TABLE_NAME+"_"+getTableCompanyID();
    }

    /** 取得建立資料表的SQL語法.
     */
    @Override
    public String getCreateCMD() {
        // AUTOINCREMENT on SerialID stops SQLite from reusing the ids of deleted rows; IF NOT
        // EXISTS makes the call repeatable.
        String creatStr = "CREATE TABLE IF NOT EXISTS " + getTableName() + " (" +
                "SerialID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "CompanyID INTEGER," +
                "SuplID INTEGER," +
                "SuplNO TEXT," +
                "SuplNM TEXT" +
                ");";
        return creatStr;
    }

    /** 取得建立索引的SQL語法.
     */
    @Override
    public String[] getCreateIndexCMD() {
        //建立Index
        String SQLCreateIndexCompanyID = "CREATE  INDEX IF NOT EXISTS "+ getTableName()+"P1 ON "+ getTableName()+" (CompanyID);";
        // Only CompanyID and SuplID get indexes here, so lookups by SuplNO or SuplNM have no index
        // to use. Both statements must run after the table exists.
        String SQLCreateIndexSuplID = "CREATE  INDEX IF NOT EXISTS "+ getTableName()+"P2 ON "+ getTableName()+" (SuplID);";
        String[] creatIndexStrArray = {
                SQLCreateIndexCompanyID,
                SQLCreateIndexSuplID
        };
        return creatIndexStrArray;
    }

    /** 取得刪除資料表的SQL語法.
     */
    @Override
    public String getDropCMD() {
        // IF EXISTS keeps a drop of a missing table from failing.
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
     * @return the suplID
     */
    public int getSuplID() {
        return suplID;
    }

    /**
     * @param suplID the suplID to set
     */
    public void setSuplID(int suplID) {
        this.suplID = suplID;
    }

    /**
     * @return the suplNO
     */
    public String getSuplNO() {
        return suplNO;
    }

    /**
     * @param suplNO the suplNO to set
     */
    public void setSuplNO(String suplNO) {
        this.suplNO = suplNO;
    }

    /**
     * @return the suplNM
     */
    public String getSuplNM() {
        return suplNM;
    }

    /**
     * @param suplNM the suplNM to set
     */
    public void setSuplNM(String suplNM) {
        this.suplNM = suplNM;
    }

}

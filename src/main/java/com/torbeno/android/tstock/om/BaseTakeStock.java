/*
 * Describes one row of the per-company TakeStock table, which carries PdaID, WareID, UserNo, an
 * UploadFlag and a Note, plus the SQLite statements that create, index and drop it. Every
 * statement uses the name from getTableName. UPLOADFLAG_Y and UPLOADFLAG_N are the two flag values
 * defined here. READ_TAKESTOCK_PROJECTION fixes the column order that the READ_TAKESTOCK_*_INDEX
 * constants index into, and the seven private fields mirror the seven columns.
 */
package com.torbeno.android.tstock.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 *此類別會是TakeStock.java的父類別，
 *主要用來定義TakeStock資料表結構, 另外定義creatSQL語法, dropSQL語法...

 */
public abstract class BaseTakeStock extends BaseOM<TakeStock> {

    private static final long serialVersionUID = 5103606823610883038L;

    public static final String TABLE_NAME = "TakeStock";
    public static final String TABLE_CH_NAME = "盤點上傳檔";

    //欄位名稱
    public static final String COLUMN_NAME_SERIALID = "SerialID";
    public static final String COLUMN_NAME_COMPANYID = "CompanyID";
    public static final String COLUMN_NAME_PDAID = "PdaID";
    public static final String COLUMN_NAME_WAREID = "WareID";
    public static final String COLUMN_NAME_USERNO = "UserNo";
    public static final String COLUMN_NAME_UPLOADFLAG = "UploadFlag";
    public static final String COLUMN_NAME_NOTE = "Note";

    /**
     * The column is plain TEXT and setUploadFlag accepts any string, so nothing here restricts
     * stored values to these two.
     */
    public static final String UPLOADFLAG_Y = "Y";//已上傳
    public static final String UPLOADFLAG_N = "N";//尚未上傳

    /**
     * Order fixes the positions used by the constants below, from SerialID at 0 to Note at 6.
     */
    protected static final String[] READ_TAKESTOCK_PROJECTION = {
            TakeStock.COLUMN_NAME_SERIALID,
            TakeStock.COLUMN_NAME_COMPANYID,
            TakeStock.COLUMN_NAME_PDAID,
            TakeStock.COLUMN_NAME_WAREID,
            TakeStock.COLUMN_NAME_USERNO,
            TakeStock.COLUMN_NAME_UPLOADFLAG,
            TakeStock.COLUMN_NAME_NOTE
    };

    /**
     * Each value equals the column's position in READ_TAKESTOCK_PROJECTION; for example,
     * UploadFlag is 5. Move both together.
     */
    protected static final int READ_TAKESTOCK_SERIALID_INDEX = 0;
    protected static final int READ_TAKESTOCK_COMPANYID_INDEX = 1;
    protected static final int READ_TAKESTOCK_PDAID_INDEX = 2;
    protected static final int READ_TAKESTOCK_WAREID_INDEX = 3;
    protected static final int READ_TAKESTOCK_USERNO_INDEX = 4;
    protected static final int READ_TAKESTOCK_UPLOADFLAG_INDEX = 5;
    protected static final int READ_TAKESTOCK_NOTE_INDEX = 6;

    private long serialID;
    private int companyID;
    private int pdaID;
    private int wareID;
    private String userNo;
    /**
     * Held as a String to match the TEXT UploadFlag column.
     */
    private String uploadFlag;
    private String note;

    //欄位名稱對照表
    HashMap<String, String> projectionMap  = new HashMap<String, String>();

    /**
     * Puts each of the seven column names into projectionMap, mapped to itself.
     */
    public BaseTakeStock(){
        projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
        projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
        projectionMap.put(COLUMN_NAME_PDAID, COLUMN_NAME_PDAID);
        projectionMap.put(COLUMN_NAME_WAREID, COLUMN_NAME_WAREID);
        projectionMap.put(COLUMN_NAME_USERNO, COLUMN_NAME_USERNO);
        projectionMap.put(COLUMN_NAME_UPLOADFLAG, COLUMN_NAME_UPLOADFLAG);
        projectionMap.put(COLUMN_NAME_NOTE, COLUMN_NAME_NOTE);
    }

    /**
     * @return the tableName
     */
    @Override
    public String getTableName() {
        // A getTableCompanyID of 5 gives TakeStock_5, and the indexes become TakeStock_5P1 to
        // TakeStock_5P4.
        return TABLE_NAME+"_"+getTableCompanyID();
    }

    /** 取得建立資料表的SQL語法.
     */
    @Override
    public String getCreateCMD() {
        // SerialID is the autoincrement key, so SQLite gives each new row a larger id than any
        // used before. UploadFlag and Note are free text. IF NOT EXISTS makes a second call a
        // no-op.
        String creatStr = "CREATE TABLE IF NOT EXISTS " + getTableName() + " (" +
                "SerialID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "CompanyID INTEGER," +
                "PdaID INTEGER," +
                "WareID INTEGER," +
                "UserNo TEXT," +
                "UploadFlag TEXT," +
                "Note TEXT" +               
                ");";       
        return creatStr;
    }

    /** 取得建立索引的SQL語法.
     */
    @Override
    public String[] getCreateIndexCMD() {
        //建立Index
        String SQLCreateIndexCompanyID = "CREATE  INDEX IF NOT EXISTS "+ getTableName()+"P1 ON "+ getTableName()+" (CompanyID);";
        // Indexes P1 to P4 cover CompanyID, PdaID, WareID and UserNo; UploadFlag has none. All
        // four need the table created first.
        String SQLCreateIndexPdaID = "CREATE  INDEX IF NOT EXISTS "+ getTableName()+"P2 ON "+ getTableName()+" (PdaID);";
        String SQLCreateIndexWareID = "CREATE  INDEX IF NOT EXISTS "+ getTableName()+"P3 ON "+ getTableName()+" (WareID);";
        String SQLCreateIndexUserNo = "CREATE  INDEX IF NOT EXISTS "+ getTableName()+"P4 ON "+ getTableName()+" (UserNo);";
        
        String[] creatIndexStrArray = {
        		SQLCreateIndexCompanyID,
        		SQLCreateIndexPdaID,
        		SQLCreateIndexWareID,
        		SQLCreateIndexUserNo
        };
        return creatIndexStrArray;
    }


    /** 取得刪除資料表的SQL語法.
     */
    @Override
    public String getDropCMD() {
        // IF EXISTS turns dropping a missing table into a no-op; SQLite removes the four indexes
        // with the table.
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
	 * @return the pdaID
	 */
	public int getPdaID() {
		return pdaID;
	}

	/**
	 * @param pdaID the pdaID to set
	 */
	public void setPdaID(int pdaID) {
		this.pdaID = pdaID;
	}

	/**
	 * @return the wareID
	 */
	public int getWareID() {
		return wareID;
	}

	/**
	 * @param wareID the wareID to set
	 */
	public void setWareID(int wareID) {
		this.wareID = wareID;
	}

	/**
	 * @return the userNo
	 */
	public String getUserNo() {
		return userNo;
	}

	/**
	 * @param userNo the userNo to set
	 */
	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}


	/**
	 * @return the uploadFlag
	 */
	public String getUploadFlag() {
		return uploadFlag;
	}

	/**
	 * @param uploadFlag the uploadFlag to set
	 */
	public void setUploadFlag(String uploadFlag) {
		this.uploadFlag = uploadFlag;
	}


	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}


}

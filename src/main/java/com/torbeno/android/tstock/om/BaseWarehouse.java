/*
 * Defines the per-company Warehouse table: its column list, the SQL to create, index and drop it,
 * and a bean with one field per column. Every statement uses getTableName, so it targets the table
 * of the company ID set on the instance. A subclass supplies the reads and writes and relies on
 * the fixed column order.
 */
package com.torbeno.android.tstock.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * Table structure of Warehouse: columns, projection and DDL. Warehouse.java reads cursors and
 * binds inserts by position, so the projection and CREATE column orders are fixed.
 */
public abstract class BaseWarehouse extends BaseOM<Warehouse> {

	private static final long serialVersionUID = -7667772268587923898L;

	public static final String TABLE_NAME = "Warehouse";
	public static final String TABLE_CH_NAME = "倉庫檔";

	/**
	 * The array order is the cursor column order when this projection is used, with SerialID at 0
	 * and IsSize at 6.
	 */
	protected static final String[] READ_WAREHOUSE_PROJECTION = {
		"SerialID",
		"CompanyID",
		"WarehouseID",
		"WarehouseNO",
		"WarehouseName",
		"WarehouseOrder",
		"IsSize"
	};

	private long serialID;
	private int companyID;
	private int warehouseID;
	private String warehouseNO;
	private String warehouseName;
	private int warehouseOrder;
	/** "Y" or "N"; lots are entered only in a "Y" warehouse. */
	private String isSize;

	/**
	 * Maps each column to itself for SQLiteQueryBuilder; it is rebuilt for every instance in the
	 * constructor.
	 */
	HashMap<String, String> projectionMap = new HashMap<String, String>();

	public BaseWarehouse() {
		for (String column : READ_WAREHOUSE_PROJECTION) {
			projectionMap.put(column, column);
		}
	}

	/**
	 * One table per company, e.g. Warehouse_3.
	 */
	@Override
	public String getTableName() {
		return TABLE_NAME + "_" + getTableCompanyID();
	}

	/**
	 * The column order must match the insert binds of Warehouse.doInsert (positions 2 to 7).
	 */
	@Override
	public String getCreateCMD() {
		// SerialID is AUTOINCREMENT, so inserts leave it to SQLite and read the new ID back.
		return "CREATE TABLE IF NOT EXISTS " + getTableName() + " (" +
				"SerialID INTEGER PRIMARY KEY AUTOINCREMENT," +
				"CompanyID INTEGER," +
				"WarehouseID INTEGER," +
				"WarehouseNO TEXT," +
				"WarehouseName TEXT," +
				"WarehouseOrder INTEGER," +
				"IsSize TEXT" +
				");";
	}

	@Override
	public String[] getCreateIndexCMD() {
		// Index names are the table name plus P1 or P2, for example Warehouse_3P1. IF NOT EXISTS
		// lets these statements run again without error.
		return new String[] {
			"CREATE  INDEX IF NOT EXISTS " + getTableName() + "P1 ON " + getTableName() + " (CompanyID);",
			"CREATE  INDEX IF NOT EXISTS " + getTableName() + "P2 ON " + getTableName() + " (WarehouseID);"
		};
	}

	@Override
	public String getDropCMD() {
		// IF EXISTS makes dropping a company's table that was never created a no-op.
		return "DROP TABLE IF EXISTS " + getTableName();
	}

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

	public int getWarehouseID() {
		return warehouseID;
	}

	public void setWarehouseID(int warehouseID) {
		this.warehouseID = warehouseID;
	}

	public String getWarehouseNO() {
		return warehouseNO;
	}

	public void setWarehouseNO(String warehouseNO) {
		this.warehouseNO = warehouseNO;
	}

	public String getWarehouseName() {
		return warehouseName;
	}

	public void setWarehouseName(String warehouseName) {
		this.warehouseName = warehouseName;
	}

	public int getWarehouseOrder() {
		return warehouseOrder;
	}

	public void setWarehouseOrder(int warehouseOrder) {
		this.warehouseOrder = warehouseOrder;
	}

	public String getIsSize() {
		return isSize;
	}

	/**
	 * Stores the value as given; nothing here limits it to "Y" or "N".
	 */
	public void setIsSize(String isSize) {
		this.isSize = isSize;
	}
}

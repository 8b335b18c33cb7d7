/*
 * Defines the per-company table that maps an item in a warehouse to a storage site, together with
 * its column names, the SQL to create, index and drop it, and plain fields for one row.
 * getTableName appends the company ID from getTableCompanyID, so company 3 gets ItemSite_3 and
 * every statement below targets that name. The READ_ITEMSITE index constants give each column's
 * position in READ_ITEMSITE_PROJECTION.
 */
package com.torbeno.android.tstock.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * 產品儲位檔 OM。
 */
public abstract class BaseItemSite extends BaseOM<ItemSite>
{

	/** serialVersionUID */
	private static final long serialVersionUID = -9008918088559671787L;

	/** 中文檔名 */
	public static final String TABLE_CH_NAME = "產品儲位檔";

	/** 系统生成欄位，用以唯一識別Row。 */
	public static final String COLUMN_NAME_SERIALID = "SerialID";

	/** 公司別 */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";

	/** 倉別 */
	public static final String COLUMN_NAME_WAREHOUSEID = "WarehouseID";

	/** 商品編號 */
	public static final String COLUMN_NAME_ITEMID = "ItemID";

	/**
	 * 儲位
	 */
	public static final String COLUMN_NAME_SITEID = "SiteID";

	/** 儲位編號 */
	public static final String DEFAULT_SITENO = "0";

	/** 表格名稱 */
	public static final String TABLE_NAME = "ItemSite";
	/** 系统生成欄位，用以唯一識別Row。 */
	private long serialID;
	/** 公司別 */
	private int companyID;
	/** 倉別 */
	private int warehouseID;
	/** 商品編號 */
	private int itemID;
	/** 儲位 */
	private int siteID;

	// SerialID INTEGER PRIMARY KEY AUTOINCREMENT,CompanyID INTEGER,WarehouseID
	// INTEGER,ItemID INTEGER,SiteID INTEGER
	protected static final int READ_ITEMSITE_SERIALID_INDEX = 0;
	/**
	 * Positions must match the order in READ_ITEMSITE_PROJECTION, from SerialID at 0 to SiteID at
	 * 4; changing one without the other makes cursor reads pick up the wrong column.
	 */
	protected static final int READ_ITEMSITE_COMPANYID_INDEX = 1;
	protected static final int READ_ITEMSITE_WAREHOUSEID_INDEX = 2;
	protected static final int READ_ITEMSITE_ITEMID_INDEX = 3;
	protected static final int READ_ITEMSITE_SITEID_INDEX = 4;

	/**
	 * Same column order as the CREATE statement below.
	 */
	protected static final String[] READ_ITEMSITE_PROJECTION = new String[] { COLUMN_NAME_SERIALID,
			COLUMN_NAME_COMPANYID, COLUMN_NAME_WAREHOUSEID, COLUMN_NAME_ITEMID, COLUMN_NAME_SITEID };

	/**
	 * Maps each column name to itself; filled once per instance in the constructor.
	 */
	HashMap<String, String> projectionMap;

	public BaseItemSite()
	{
		projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
		projectionMap.put(COLUMN_NAME_WAREHOUSEID, COLUMN_NAME_WAREHOUSEID);
		projectionMap.put(COLUMN_NAME_ITEMID, COLUMN_NAME_ITEMID);
		projectionMap.put(COLUMN_NAME_SITEID, COLUMN_NAME_SITEID);
	}

	@Override
	public String getTableName()
	{
		return TABLE_NAME + "_" + getTableCompanyID();
	}

	/**
	 * IF NOT EXISTS makes the statement a no-op on an existing table. SerialID is the
	 * autoincrement key; the other columns are plain integers with no constraints.
	 */
	@Override
	public String getCreateCMD()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (");
		sb.append(COLUMN_NAME_SERIALID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(COLUMN_NAME_COMPANYID).append(" INTEGER,");
		sb.append(COLUMN_NAME_WAREHOUSEID).append(" INTEGER,");
		sb.append(COLUMN_NAME_ITEMID).append(" INTEGER,");
		sb.append(COLUMN_NAME_SITEID).append(" INTEGER");
		sb.append(");");
		return sb.toString();
	}

	/**
	 * Returns four single-column indexes on CompanyID, WarehouseID, ItemID and SiteID, named after
	 * the table plus P1 to P4, for example ItemSite_3P1 on CompanyID.
	 */
	@Override
	public String[] getCreateIndexCMD()
	{
		StringBuffer[] sbArray = new StringBuffer[4];

		sbArray[0] = new StringBuffer();// fk1
		sbArray[0].append("CREATE  INDEX IF NOT EXISTS ").append(getTableName()).append("P1").append(" ON ")
				.append(getTableName());
		sbArray[0].append(" (").append(COLUMN_NAME_COMPANYID).append(");");

		sbArray[1] = new StringBuffer();// fk2
		sbArray[1].append("CREATE  INDEX IF NOT EXISTS ").append(getTableName()).append("P2").append(" ON ")
				.append(getTableName());
		sbArray[1].append(" (").append(COLUMN_NAME_WAREHOUSEID).append(");");

		sbArray[2] = new StringBuffer();// fk3
		sbArray[2].append("CREATE  INDEX IF NOT EXISTS ").append(getTableName()).append("P3").append(" ON ")
				.append(getTableName());
		sbArray[2].append(" (").append(COLUMN_NAME_ITEMID).append(");");

		sbArray[3] = new StringBuffer();// fk4
		sbArray[3].append("CREATE  INDEX IF NOT EXISTS ").append(getTableName()).append("P4").append(" ON ")
				.append(getTableName());
		sbArray[3].append(" (").append(COLUMN_NAME_SITEID).append(");");

		String[] indexArray = new String[4];
		for (int i = 0; i < 4; i++)
		{
			indexArray[i] = sbArray[i].toString();
		}

		return indexArray;
	}

	/**
	 * IF EXISTS keeps the statement from failing when the table is absent; it drops only the
	 * current company's table.
	 */
	@Override
	public String getDropCMD()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("DROP TABLE IF EXISTS ").append(getTableName());
		return sb.toString();
	}

	public long getSerialID()
	{
		return serialID;
	}

	public void setSerialID(long serialID)
	{
		this.serialID = serialID;
	}

	public int getCompanyID()
	{
		return companyID;
	}

	public void setCompanyID(int companyID)
	{
		this.companyID = companyID;
	}

	public int getWarehouseID()
	{
		return warehouseID;
	}

	public void setWarehouseID(int warehouseID)
	{
		this.warehouseID = warehouseID;
	}

	public int getItemID()
	{
		return itemID;
	}

	public void setItemID(int itemID)
	{
		this.itemID = itemID;
	}

	public int getSiteID()
	{
		return siteID;
	}

	/**
	 * Stores the site ID without checking it against any StoreSite row.
	 */
	public void setSiteID(int siteID)
	{
		this.siteID = siteID;
	}
}

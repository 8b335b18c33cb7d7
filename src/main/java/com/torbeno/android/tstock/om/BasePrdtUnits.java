/*
 * Defines the per-company product unit table, with a unit name, a barcode and a conversion ratio
 * for each item, plus the SQL to create, index and drop it and plain fields for one row.
 * getTableName appends getTableCompanyID to PrdtUnits, so company 5 uses PrdtUnits_5 and every
 * statement here names that table. The READ_PRDTUNITS index constants give each column's position
 * in READ_PRDTUNITS_PROJECTION.
 */
package com.torbeno.android.tstock.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * 產品單位檔 OM。
 */
public abstract class BasePrdtUnits extends BaseOM<PrdtUnits>
{
	/** serialVersionUID */
	private static final long serialVersionUID = 2471859560276161194L;

	/** 中文檔名 */
	public static final String TABLE_CH_NAME = "單位檔";

	/** 系统生成欄位，用以唯一識別Row。 */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/** 公司別 */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/** 產品編號 */
	public static final String COLUMN_NAME_ITEMID = "ItemID";
	/** 單位 */
	public static final String COLUMN_NAME_UNIT = "Unit";
	/** 條碼編號 */
	public static final String COLUMN_NAME_BARCODE = "BarCode";
	/** 轉換率 */
	public static final String COLUMN_NAME_RATIO = "Ratio";
	/** 表格名稱 */
	public static final String TABLE_NAME = "PrdtUnits";

	/** 系统生成欄位，用以唯一識別Row。 */
	private long serialID;
	/** 公司別 */
	private int companyID;
	/** 產品編號 */
	private int itemID;
	/** 單位 */
	private String unit;
	/** 條碼編號 */
	private String barCode;
	/** 轉換率 */
	private double ratio;

	/**
	 * Positions follow the projection order, from SerialID at 0 to Ratio at 5; keep both in step,
	 * or cursor reads take the wrong column.
	 */
	protected static final int READ_PRDTUNITS_SERIALID_INDEX = 0;
	protected static final int READ_PRDTUNITS_COMPANYID_INDEX = 1;
	protected static final int READ_PRDTUNITS_ITEMID_INDEX = 2;
	protected static final int READ_PRDTUNITS_UNIT_INDEX = 3;
	protected static final int READ_PRDTUNITS_BARCODE_INDEX = 4;
	protected static final int READ_PRDTUNITS_RATIO_INDEX = 5;

	/**
	 * Same column order as the CREATE statement below.
	 */
	protected static final String[] READ_PRDTUNITS_PROJECTION = new String[] { COLUMN_NAME_SERIALID,
			COLUMN_NAME_COMPANYID, COLUMN_NAME_ITEMID, COLUMN_NAME_UNIT, COLUMN_NAME_BARCODE, COLUMN_NAME_RATIO };

	/**
	 * Maps each column name to itself; filled once per instance in the constructor.
	 */
	HashMap<String, String> projectionMap;

	public BasePrdtUnits()
	{
		projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
		projectionMap.put(COLUMN_NAME_ITEMID, COLUMN_NAME_ITEMID);
		projectionMap.put(COLUMN_NAME_UNIT, COLUMN_NAME_UNIT);
		projectionMap.put(COLUMN_NAME_BARCODE, COLUMN_NAME_BARCODE);
		projectionMap.put(COLUMN_NAME_RATIO, COLUMN_NAME_RATIO);
	}

	@Override
	public String getTableName()
	{
		return TABLE_NAME + "_" + getTableCompanyID();
	}

	/**
	 * Unit and BarCode are TEXT and Ratio is REAL, matching the String and double fields. IF NOT
	 * EXISTS makes a repeated call a no-op, and no column carries a uniqueness rule, so one item
	 * can hold several units or barcodes.
	 */
	@Override
	public String getCreateCMD()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (");
		sb.append(COLUMN_NAME_SERIALID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(COLUMN_NAME_COMPANYID).append(" INTEGER,");
		sb.append(COLUMN_NAME_ITEMID).append(" INTEGER,");
		sb.append(COLUMN_NAME_UNIT).append(" TEXT,");
		sb.append(COLUMN_NAME_BARCODE).append(" TEXT,");
		sb.append(COLUMN_NAME_RATIO).append(" REAL");
		sb.append(");");
		return sb.toString();
	}

	/**
	 * Builds four single-column indexes on CompanyID, ItemID, Unit and BarCode, named after the
	 * table plus P1 to P4, for example PrdtUnits_5P4 on BarCode. Ratio gets no index, and SerialID
	 * is covered by its primary key.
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
		sbArray[1].append(" (").append(COLUMN_NAME_ITEMID).append(");");

		sbArray[2] = new StringBuffer();// fk3
		sbArray[2].append("CREATE  INDEX IF NOT EXISTS ").append(getTableName()).append("P3").append(" ON ")
				.append(getTableName());
		sbArray[2].append(" (").append(COLUMN_NAME_UNIT).append(");");

		sbArray[3] = new StringBuffer();// fk4
		sbArray[3].append("CREATE  INDEX IF NOT EXISTS ").append(getTableName()).append("P4").append(" ON ")
				.append(getTableName());
		sbArray[3].append(" (").append(COLUMN_NAME_BARCODE).append(");");

		String[] indexArray = new String[4];
		for (int i = 0; i < 4; i++)
		{
			indexArray[i] = sbArray[i].toString();
		}

		return indexArray;
	}

	/**
	 * IF EXISTS keeps the drop from failing when the current company's table was never created.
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

	public int getItemID()
	{
		return itemID;
	}

	public void setItemID(int itemID)
	{
		this.itemID = itemID;
	}

	public String getUnit()
	{
		return unit;
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	public String getBarCode()
	{
		return barCode;
	}

	public void setBarCode(String barCode)
	{
		this.barCode = barCode;
	}

	public double getRatio()
	{
		return ratio;
	}

	/**
	 * Stores the conversion ratio as given, with no check for zero or negative values.
	 */
	public void setRatio(double ratio)
	{
		this.ratio = ratio;
	}
}

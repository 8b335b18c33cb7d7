/*
 * Stores the product master of one company in its own SQLite table and maps each row to this bean.
 * The fields serve both as query input, such as companyID, itemID, classify, suplID, itemNO or
 * itemNM, and as the output that single-row lookups overwrite, while list queries return new
 * instances and leave this one alone. Every write and single-row lookup reports through rid from
 * the base class: 0 for a found or inserted row, the affected count for update and delete, and -1
 * when nothing matched or the insert failed. processDownload chains these steps: it looks a row up
 * by CompanyID and ItemID, overwrites the fields with the downloaded values, then updates or
 * inserts. Each method that reaches the database opens it with getdb and releases it with closedb
 * before returning, except readList, whose caller does both.
 */
package com.torbeno.android.tstock.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.BaseOM;
import com.torbeno.core.om.ProcessDownloadInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product master, keyed by CompanyID and ItemID. Unit is the stock unit; Unit1 to Unit3 are the
 * counting units, each worth Ratio1 to Ratio3 stock units. A null Unit2 or Unit3 means the product
 * has no such unit.
 */
public class Products extends BaseOM<Products> implements ProcessDownloadInterface {

	private static final long serialVersionUID = -4698092029806130796L;

	/**
	 * The base name only; getTableName appends the company suffix, so queries must go through that
	 * method rather than this constant.
	 */
	public static final String TABLE_NAME = "Products";

	/**
	 * The where clauses in this class spell SerialID, CompanyID, ItemID, ItemNO, ItemNM and
	 * Classify as literals, so renaming one of these constants alone does not change them.
	 */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	public static final String COLUMN_NAME_ITEMID = "ItemID";
	public static final String COLUMN_NAME_ITEMNO = "ItemNO";
	public static final String COLUMN_NAME_ITEMNM = "ItemNM";
	public static final String COLUMN_NAME_DIMENSION = "Dimension";
	public static final String COLUMN_NAME_UNIT = "Unit";
	public static final String COLUMN_NAME_UNIT1 = "Unit1";
	public static final String COLUMN_NAME_UNIT2 = "Unit2";
	public static final String COLUMN_NAME_UNIT3 = "Unit3";
	public static final String COLUMN_NAME_PIECE = "Piece";
	public static final String COLUMN_NAME_RATIO1 = "Ratio1";
	public static final String COLUMN_NAME_RATIO2 = "Ratio2";
	public static final String COLUMN_NAME_RATIO3 = "Ratio3";
	public static final String COLUMN_NAME_CLASSIFY = "Classify";
	public static final String COLUMN_NAME_SUPLID = "SuplID";
	public static final String COLUMN_NAME_ISSTRADE = "IsStrade";
	public static final String COLUMN_NAME_SIZEUNIT = "SizeUnit";

	/**
	 * In table column order: read(Cursor) reads by these positions and doInsert binds at position
	 * plus one. Change all three together.
	 */
	protected static final String[] READ_PRODUCTS_PROJECTION = new String[] {
		COLUMN_NAME_SERIALID,
		COLUMN_NAME_COMPANYID,
		COLUMN_NAME_ITEMID,
		COLUMN_NAME_ITEMNO,
		COLUMN_NAME_ITEMNM,
		COLUMN_NAME_DIMENSION,
		COLUMN_NAME_UNIT,
		COLUMN_NAME_UNIT1,
		COLUMN_NAME_UNIT2,
		COLUMN_NAME_UNIT3,
		COLUMN_NAME_PIECE,
		COLUMN_NAME_RATIO1,
		COLUMN_NAME_RATIO2,
		COLUMN_NAME_RATIO3,
		COLUMN_NAME_CLASSIFY,
		COLUMN_NAME_SUPLID,
		COLUMN_NAME_ISSTRADE,
		COLUMN_NAME_SIZEUNIT
	};

	/**
	 * 0 until a row is read or inserted; doUpdate and doDelete match on it, and since
	 * AUTOINCREMENT starts at 1, a 0 matches no row and leaves rid at -1.
	 */
	private long serialID;
	private int companyID;
	private int itemID;
	/**
	 * Also the search keyword of getProductsByKeyWord, where a non-null value takes precedence
	 * over itemNM.
	 */
	private String itemNO;
	private String itemNM;
	private String dimension;
	private String unit;
	private String unit1;
	private String unit2;
	private String unit3;
	private double piece;
	private double ratio1;
	private double ratio2;
	private double ratio3;
	/**
	 * When null, queryProductsByClassifySuppliers skips the Classify filter.
	 */
	private String classify;
	/**
	 * 0 means no supplier filter in queryProductsByClassifySuppliers, and it is what a missing
	 * SuplID in a download becomes.
	 */
	private int suplID;
	private int isStrade;
	private String sizeUnit;

	/**
	 * Identity map from each projected column to itself, set on every query builder;
	 * SQLiteQueryBuilder rejects a requested column absent from the map, so a new projection
	 * column is covered only because this map is built from the same array.
	 */
	HashMap<String, String> projectionMap;

	/**
	 * Every instance builds its own map, including each one that readList creates per row.
	 */
	public Products() {
		projectionMap = new HashMap<String, String>();
		for (String column : READ_PRODUCTS_PROJECTION) {
			projectionMap.put(column, column);
		}
	}

	/**
	 * One table per company, e.g. Products_3. SiteStock and TakeStockDetail embed this name in
	 * their SuplID subqueries.
	 */
	@Override
	public String getTableName() {
		// The suffix comes from getTableCompanyID in the base class, not from the companyID field
		// used in the where clauses.
		return TABLE_NAME + "_" + getTableCompanyID();
	}

	@Override
	public String getCreateCMD() {
		StringBuffer sb = new StringBuffer();
		// IF NOT EXISTS leaves an existing table untouched, so a column added here does not reach
		// a table already created on the device.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (");
		// AUTOINCREMENT keeps SQLite from reusing a deleted SerialID, so a stale serialID never
		// points at a newer product.
		sb.append(COLUMN_NAME_SERIALID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(COLUMN_NAME_COMPANYID).append(" INTEGER,");
		sb.append(COLUMN_NAME_ITEMID).append(" INTEGER,");
		sb.append(COLUMN_NAME_ITEMNO).append(" TEXT,");
		sb.append(COLUMN_NAME_ITEMNM).append(" TEXT,");
		sb.append(COLUMN_NAME_DIMENSION).append(" TEXT,");
		sb.append(COLUMN_NAME_UNIT).append(" TEXT,");
		sb.append(COLUMN_NAME_UNIT1).append(" TEXT,");
		sb.append(COLUMN_NAME_UNIT2).append(" TEXT,");
		sb.append(COLUMN_NAME_UNIT3).append(" TEXT,");
		sb.append(COLUMN_NAME_PIECE).append(" REAL,");
		sb.append(COLUMN_NAME_RATIO1).append(" REAL,");
		sb.append(COLUMN_NAME_RATIO2).append(" REAL,");
		sb.append(COLUMN_NAME_RATIO3).append(" REAL,");
		sb.append(COLUMN_NAME_CLASSIFY).append(" TEXT,");
		sb.append(COLUMN_NAME_SUPLID).append(" INTEGER,");
		sb.append(COLUMN_NAME_ISSTRADE).append(" INTEGER,");
		sb.append(COLUMN_NAME_SIZEUNIT).append(" TEXT");
		sb.append(");");
		return sb.toString();
	}

	/**
	 * P1 serves findByKey and the item ID lists, P2 the SuplID filters and subqueries, P3 the
	 * classify filter.
	 */
	@Override
	public String[] getCreateIndexCMD() {
		// SQLite index names are shared across the whole database, so each one is prefixed with
		// the per-company table name, e.g. Products_3P1, to keep them apart.
		String table = getTableName();
		return new String[] {
			"CREATE  INDEX IF NOT EXISTS " + table + "P1 ON " + table + " (" + COLUMN_NAME_COMPANYID + ","
					+ COLUMN_NAME_ITEMID + ");",
			"CREATE  INDEX IF NOT EXISTS " + table + "P2 ON " + table + " (" + COLUMN_NAME_SUPLID + ");",
			"CREATE  INDEX IF NOT EXISTS " + table + "P3 ON " + table + " (" + COLUMN_NAME_CLASSIFY + ");"
		};
	}

	@Override
	public String getDropCMD() {
		return "DROP TABLE IF EXISTS " + getTableName();
	}

	@Override
	public Products doInsert(LikDBAdapter mDbHelper) {
		getdb(mDbHelper);
		DatabaseUtils.InsertHelper ih = mDbHelper.getInsertHelper(getTableName());
		// The helper must be prepared before binding; each doInsert takes and closes its own
		// helper.
		ih.prepareForInsert();
		// Index 1 is SerialID, left to the database.
		int col = 2;
		ih.bind(col++, companyID);
		ih.bind(col++, itemID);
		ih.bind(col++, itemNO);
		ih.bind(col++, itemNM);
		ih.bind(col++, dimension);
		ih.bind(col++, unit);
		ih.bind(col++, unit1);
		ih.bind(col++, unit2);
		ih.bind(col++, unit3);
		ih.bind(col++, piece);
		ih.bind(col++, ratio1);
		ih.bind(col++, ratio2);
		ih.bind(col++, ratio3);
		ih.bind(col++, classify);
		ih.bind(col++, suplID);
		ih.bind(col++, isStrade);
		ih.bind(col++, sizeUnit);
		// execute returns the new row ID, or -1 when the insert fails.
		long id = ih.execute();
		ih.close();
		// A failure sets -1 as well: the download reuses one instance, so the 0 of the previous
		// row must not survive.
		if (id != -1) {
			serialID = id;
			// processDownload reads this 0 as success.
			setRid(0L);
		} else {
			setRid(-1L);
		}
		closedb(mDbHelper);
		return this;
	}

	@Override
	public Products doUpdate(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_COMPANYID, companyID);
		cv.put(COLUMN_NAME_ITEMID, itemID);
		cv.put(COLUMN_NAME_ITEMNO, itemNO);
		cv.put(COLUMN_NAME_ITEMNM, itemNM);
		cv.put(COLUMN_NAME_DIMENSION, dimension);
		cv.put(COLUMN_NAME_UNIT, unit);
		cv.put(COLUMN_NAME_UNIT1, unit1);
		cv.put(COLUMN_NAME_UNIT2, unit2);
		cv.put(COLUMN_NAME_UNIT3, unit3);
		cv.put(COLUMN_NAME_PIECE, piece);
		cv.put(COLUMN_NAME_RATIO1, ratio1);
		cv.put(COLUMN_NAME_RATIO2, ratio2);
		cv.put(COLUMN_NAME_RATIO3, ratio3);
		cv.put(COLUMN_NAME_CLASSIFY, classify);
		cv.put(COLUMN_NAME_SUPLID, suplID);
		cv.put(COLUMN_NAME_ISSTRADE, isStrade);
		cv.put(COLUMN_NAME_SIZEUNIT, sizeUnit);
		// Needs SerialID loaded beforehand, e.g. by findByKey.
		int rows = db.update(getTableName(), cv, "SerialID=?", new String[] { String.valueOf(serialID) });
		// rid becomes the count of changed rows, normally 1 because SerialID is unique; 0 changed
		// rows becomes -1 so that callers can test rid < 0.
		setRid(rows == 0 ? -1L : rows);
		closedb(mDbHelper);
		return this;
	}

	@Override
	public Products doDelete(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		// Same result rule as doUpdate: the deleted count, or -1 when no row had this SerialID.
		int rows = db.delete(getTableName(), "SerialID=?", new String[] { String.valueOf(serialID) });
		setRid(rows == 0 ? -1L : rows);
		closedb(mDbHelper);
		return this;
	}

	/**
	 * Fills every column of the product with CompanyID and ItemID.
	 */
	@Override
	public Products findByKey(LikDBAdapter mDbHelper) {
		// On a hit every field is overwritten, including serialID; on a miss the fields keep
		// whatever they held, so a reused instance still carries the previous row's values until
		// the setters replace them.
		return readOne(mDbHelper, "CompanyID=? and ItemID=?",
				new String[] { String.valueOf(companyID), String.valueOf(itemID) });
	}

	@Override
	public Products queryBySerialID(LikDBAdapter mDbHelper) {
		return readOne(mDbHelper, "SerialID=?", new String[] { String.valueOf(serialID) });
	}

	/**
	 * Every field is set from the row, so the reused download instance keeps nothing of the
	 * previous one. A missing optional number is stored as 0.
	 */
	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> map, boolean isFirst) {
		setCompanyID(Integer.parseInt(map.get("CompanyID")));
		setItemID(Integer.parseInt(map.get("ItemID")));

		// Runs before the setters below, so the downloaded values replace the stored ones.
		if (!isFirst) {
			// A hit loads serialID, which doUpdate needs, and sets rid 0; a miss sets rid -1,
			// which sends the row to doInsert below.
			findByKey(db);
		}

		setItemNO(map.get("ItemNO"));
		setItemNM(map.get("ItemNM"));
		setDimension(map.get("Dimension"));
		setUnit(map.get("Unit"));
		setUnit1(map.get("Unit1"));
		setUnit2(map.get("Unit2"));
		setUnit3(map.get("Unit3"));
		setPiece(toDouble(map.get("Piece")));
		setRatio1(toDouble(map.get("Ratio1")));
		setRatio2(toDouble(map.get("Ratio2")));
		setRatio3(toDouble(map.get("Ratio3")));
		setClassify(map.get("Classify"));
		setSuplID(toInt(map.get("SuplID")));
		setIsStrade(toInt(map.get("IsStrade")));
		setSizeUnit(map.get("SizeUnit"));

		// With isFirst true no lookup runs and every row is inserted; otherwise a row found by
		// findByKey is updated and one not found is inserted.
		if (isFirst || getRid() < 0) {
			doInsert(db);
		} else {
			doUpdate(db);
		}
		// True for rid 0 after an insert or a positive count after an update, false for -1.
		return getRid() >= 0;
	}

	/**
	 * The products of the company among itemIDs, ordered by ItemNO. An empty list gives an empty
	 * result.
	 */
	public List<Products> getProductsByItemIDs(LikDBAdapter mDbHelper, List<Integer> itemIDs) {
		SQLiteDatabase db = getdb(mDbHelper);
		StringBuilder where = new StringBuilder("CompanyID=? and ItemID in (");
		// One slot for companyID plus one per item; e.g. itemIDs [7, 9] give "CompanyID=? and
		// ItemID in (?,?)" with args [companyID, "7", "9"].
		String[] args = new String[itemIDs.size() + 1];
		args[0] = String.valueOf(companyID);
		for (int i = 0; i < itemIDs.size(); i++) {
			where.append(i == 0 ? "?" : ",?");
			args[i + 1] = String.valueOf(itemIDs.get(i));
		}
		where.append(")");
		// readList does not close the database, so closedb follows here.
		List<Products> list = readList(db, where.toString(), args);
		closedb(mDbHelper);
		return list;
	}

	/**
	 * The products of the company, narrowed to Classify when it is not null and to SuplID when it
	 * is not 0, ordered by ItemNO.
	 */
	public List<Products> queryProductsByClassifySuppliers(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		// Filters are appended in a fixed order; e.g. classify "A" with suplID 0 gives
		// "CompanyID=? and Classify=?" with args [companyID, "A"].
		StringBuilder where = new StringBuilder("CompanyID=?");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(companyID));
		if (classify != null) {
			where.append(" and Classify=?");
			args.add(classify);
		}
		// Because 0 means no filter, a supplier whose SuplID is 0 cannot be selected on its own.
		if (suplID != 0) {
			where.append(" and SuplID=?");
			args.add(String.valueOf(suplID));
		}
		List<Products> list = readList(db, where.toString(), args.toArray(new String[args.size()]));
		closedb(mDbHelper);
		return list;
	}

	/**
	 * The products of the company whose ItemNO contains itemNO; when itemNO is null, whose ItemNM
	 * contains itemNM; when both are null, all of them. Ordered by ItemNO. % and _ in the keyword
	 * act as wildcards.
	 */
	public List<Products> getProductsByKeyWord(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		String where = "CompanyID=?";
		String[] args;
		if (itemNO != null) {
			where += " and ItemNO like ?";
			// The keyword is wrapped as %keyword%, e.g. "12" becomes "%12%" and matches ItemNO
			// "A120"; SQLite's LIKE ignores case only for ASCII letters.
			args = new String[] { String.valueOf(companyID), "%" + itemNO + "%" };
		} else if (itemNM != null) {
			where += " and ItemNM like ?";
			args = new String[] { String.valueOf(companyID), "%" + itemNM + "%" };
		} else {
			args = new String[] { String.valueOf(companyID) };
		}
		List<Products> list = readList(db, where, args);
		closedb(mDbHelper);
		return list;
	}

	/**
	 * The distinct non-null Classify values of the company, in order.
	 */
	public List<String> queryClassifyByCompanyID(LikDBAdapter mDbHelper) {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = getdb(mDbHelper);
		// Distinct, so each Classify value appears once even when many products share it.
		SQLiteQueryBuilder qb = newQueryBuilder();
		qb.setDistinct(true);
		Cursor c = qb.query(db, new String[] { COLUMN_NAME_CLASSIFY }, "CompanyID=? and Classify is not null",
				new String[] { String.valueOf(companyID) }, null, null, COLUMN_NAME_CLASSIFY);
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		closedb(mDbHelper);
		return list;
	}

	/**
	 * A new builder for each query, so no table or distinct setting carries over from an earlier
	 * query.
	 */
	private SQLiteQueryBuilder newQueryBuilder() {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		return qb;
	}

	private Products readOne(LikDBAdapter mDbHelper, String where, String[] args) {
		SQLiteDatabase db = getdb(mDbHelper);
		// No order is given, so when several rows match, only the first one SQLite returns is
		// read.
		Cursor c = newQueryBuilder().query(db, READ_PRODUCTS_PROJECTION, where, args, null, null, null);
		if (c.moveToFirst()) {
			read(c);
			setRid(0L);
		} else {
			// The fields stay as they were; only rid tells the caller that nothing was found.
			setRid(-1L);
		}
		c.close();
		closedb(mDbHelper);
		return this;
	}

	/** Rows ordered by ItemNO, each with rid 0. The caller holds the database. */
	private List<Products> readList(SQLiteDatabase db, String where, String[] args) {
		List<Products> list = new ArrayList<Products>();
		// Ordered by ItemNO for every list query in this class.
		Cursor c = newQueryBuilder().query(db, READ_PRODUCTS_PROJECTION, where, args, null, null, COLUMN_NAME_ITEMNO);
		while (c.moveToNext()) {
			// Each row gets a fresh instance, leaving this one's filter fields unchanged.
			Products products = new Products();
			products.read(c);
			products.setRid(0L);
			list.add(products);
		}
		c.close();
		return list;
	}

	/** Positions follow READ_PRODUCTS_PROJECTION. */
	private void read(Cursor c) {
		serialID = c.getLong(0);
		companyID = c.getInt(1);
		itemID = c.getInt(2);
		itemNO = c.getString(3);
		itemNM = c.getString(4);
		dimension = c.getString(5);
		unit = c.getString(6);
		unit1 = c.getString(7);
		unit2 = c.getString(8);
		unit3 = c.getString(9);
		piece = c.getDouble(10);
		ratio1 = c.getDouble(11);
		ratio2 = c.getDouble(12);
		ratio3 = c.getDouble(13);
		classify = c.getString(14);
		suplID = c.getInt(15);
		isStrade = c.getInt(16);
		sizeUnit = c.getString(17);
	}

	private static double toDouble(String value) {
		// Only null becomes 0; an empty or non-numeric string still throws NumberFormatException
		// from parseDouble.
		return value == null ? 0d : Double.parseDouble(value);
	}

	private static int toInt(String value) {
		return value == null ? 0 : Integer.parseInt(value);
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

	/**
	 * This field enters every where clause, while the table itself is picked by getTableCompanyID.
	 */
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public int getItemID() {
		return itemID;
	}

	public void setItemID(int itemID) {
		this.itemID = itemID;
	}

	public String getItemNO() {
		return itemNO;
	}

	public void setItemNO(String itemNO) {
		this.itemNO = itemNO;
	}

	public String getItemNM() {
		return itemNM;
	}

	public void setItemNM(String itemNM) {
		this.itemNM = itemNM;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnit1() {
		return unit1;
	}

	public void setUnit1(String unit1) {
		this.unit1 = unit1;
	}

	public String getUnit2() {
		return unit2;
	}

	public void setUnit2(String unit2) {
		this.unit2 = unit2;
	}

	public String getUnit3() {
		return unit3;
	}

	public void setUnit3(String unit3) {
		this.unit3 = unit3;
	}

	public double getPiece() {
		return piece;
	}

	public void setPiece(double piece) {
		this.piece = piece;
	}

	public double getRatio1() {
		return ratio1;
	}

	public void setRatio1(double ratio1) {
		this.ratio1 = ratio1;
	}

	public double getRatio2() {
		return ratio2;
	}

	public void setRatio2(double ratio2) {
		this.ratio2 = ratio2;
	}

	public double getRatio3() {
		return ratio3;
	}

	public void setRatio3(double ratio3) {
		this.ratio3 = ratio3;
	}

	public String getClassify() {
		return classify;
	}

	/**
	 * Null turns off the Classify filter in queryProductsByClassifySuppliers.
	 */
	public void setClassify(String classify) {
		this.classify = classify;
	}

	public int getSuplID() {
		return suplID;
	}

	public void setSuplID(int suplID) {
		this.suplID = suplID;
	}

	public int getIsStrade() {
		return isStrade;
	}

	public void setIsStrade(int isStrade) {
		this.isStrade = isStrade;
	}

	public String getSizeUnit() {
		return sizeUnit;
	}

	public void setSizeUnit(String sizeUnit) {
		this.sizeUnit = sizeUnit;
	}
}

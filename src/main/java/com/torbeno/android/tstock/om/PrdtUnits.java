package com.torbeno.android.tstock.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.ProcessDownloadInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Barcode of one unit of a product. A unit may have several barcodes, so a downloaded row is
 * matched on CompanyID, ItemID, Unit and BarCode; findByKey looks up the first barcode of a unit.
 */
public class PrdtUnits extends BasePrdtUnits implements ProcessDownloadInterface {

	private static final long serialVersionUID = -6423625185469558269L;

	@Override
	public PrdtUnits doInsert(LikDBAdapter mDbHelper) {
		getdb(mDbHelper);
		DatabaseUtils.InsertHelper ih = mDbHelper.getInsertHelper(getTableName());
		ih.prepareForInsert();
		// Index 1 is SerialID, left to the database; the binds follow the CREATE column order.
		int col = 2;
		ih.bind(col++, getCompanyID());
		ih.bind(col++, getItemID());
		ih.bind(col++, getUnit());
		ih.bind(col++, getBarCode());
		ih.bind(col++, getRatio());
		long id = ih.execute();
		ih.close();
		// A failure sets -1 as well: the download reuses one instance, so the 0 of the previous
		// row must not survive.
		if (id != -1) {
			setSerialID(id);
			setRid(0L);
		} else {
			setRid(-1L);
		}
		closedb(mDbHelper);
		return this;
	}

	@Override
	public PrdtUnits doUpdate(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_COMPANYID, getCompanyID());
		cv.put(COLUMN_NAME_ITEMID, getItemID());
		cv.put(COLUMN_NAME_UNIT, getUnit());
		cv.put(COLUMN_NAME_BARCODE, getBarCode());
		cv.put(COLUMN_NAME_RATIO, getRatio());
		// Needs SerialID loaded beforehand.
		int rows = db.update(getTableName(), cv, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(rows == 0 ? -1L : rows);
		closedb(mDbHelper);
		return this;
	}

	@Override
	public PrdtUnits doDelete(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		int rows = db.delete(getTableName(), "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(rows == 0 ? -1L : rows);
		closedb(mDbHelper);
		return this;
	}

	/**
	 * Looks up CompanyID, ItemID and Unit and fills SerialID, BarCode and Ratio. A null Unit finds
	 * nothing.
	 */
	@Override
	public PrdtUnits findByKey(LikDBAdapter mDbHelper) {
		if (getUnit() == null) {
			setRid(-1L);
			return this;
		}
		return readOne(mDbHelper, "CompanyID=? and ItemID=? and Unit=?",
				new String[] { String.valueOf(getCompanyID()), String.valueOf(getItemID()), getUnit() });
	}

	@Override
	public PrdtUnits queryBySerialID(LikDBAdapter mDbHelper) {
		return readOne(mDbHelper, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
	}

	/**
	 * Keyed on CompanyID, ItemID, Unit and BarCode, so every barcode of a unit is kept. A missing
	 * Ratio is stored as 0.
	 */
	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> map, boolean isFirst) {
		setCompanyID(Integer.parseInt(map.get("CompanyID")));
		setItemID(Integer.parseInt(map.get("ItemID")));
		setUnit(map.get("Unit"));
		setBarCode(map.get("BarCode"));

		if (!isFirst) {
			List<String> args = new ArrayList<String>();
			args.add(String.valueOf(getCompanyID()));
			args.add(String.valueOf(getItemID()));
			// A null cannot be bound, so a null Unit or BarCode is matched with "is null".
			String where = "CompanyID=? and ItemID=?" + equalTo(COLUMN_NAME_UNIT, getUnit(), args)
					+ equalTo(COLUMN_NAME_BARCODE, getBarCode(), args);
			readOne(db, where, args.toArray(new String[args.size()]));
		}

		String ratio = map.get("Ratio");
		setRatio(ratio == null ? 0d : Double.parseDouble(ratio));

		if (isFirst || getRid() < 0) {
			doInsert(db);
		} else {
			doUpdate(db);
		}
		return getRid() >= 0;
	}

	/**
	 * The units whose BarCode is exactly the one set. No CompanyID filter: callers set only the
	 * barcode, and the table belongs to one company anyway.
	 */
	public List<PrdtUnits> getProductsByBarCode(LikDBAdapter mDbHelper) {
		if (getBarCode() == null) {
			return new ArrayList<PrdtUnits>();
		}
		SQLiteDatabase db = getdb(mDbHelper);
		List<PrdtUnits> list = readList(db, "BarCode=?", new String[] { getBarCode() });
		closedb(mDbHelper);
		return list;
	}

	/**
	 * The units of the company whose BarCode contains the one set. % and _ in it act as
	 * wildcards.
	 */
	public List<PrdtUnits> getProductsByBarCodeLike(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		List<PrdtUnits> list = readList(db, "CompanyID=? and BarCode like ?",
				new String[] { String.valueOf(getCompanyID()), "%" + getBarCode() + "%" });
		closedb(mDbHelper);
		return list;
	}

	/** " and column=?" with value added to args, or " and column is null". */
	private static String equalTo(String column, String value, List<String> args) {
		if (value == null) {
			return " and " + column + " is null";
		}
		args.add(value);
		return " and " + column + "=?";
	}

	private SQLiteQueryBuilder newQueryBuilder() {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		return qb;
	}

	private PrdtUnits readOne(LikDBAdapter mDbHelper, String where, String[] args) {
		SQLiteDatabase db = getdb(mDbHelper);
		Cursor c = newQueryBuilder().query(db, READ_PRDTUNITS_PROJECTION, where, args, null, null, null);
		if (c.moveToFirst()) {
			read(c);
			setRid(0L);
		} else {
			setRid(-1L);
		}
		c.close();
		closedb(mDbHelper);
		return this;
	}

	/** Rows in SerialID order, each with rid 0. The caller holds the database. */
	private List<PrdtUnits> readList(SQLiteDatabase db, String where, String[] args) {
		List<PrdtUnits> list = new ArrayList<PrdtUnits>();
		Cursor c = newQueryBuilder().query(db, READ_PRDTUNITS_PROJECTION, where, args, null, null,
				COLUMN_NAME_SERIALID);
		while (c.moveToNext()) {
			PrdtUnits prdtUnits = new PrdtUnits();
			prdtUnits.read(c);
			prdtUnits.setRid(0L);
			list.add(prdtUnits);
		}
		c.close();
		return list;
	}

	private void read(Cursor c) {
		setSerialID(c.getLong(READ_PRDTUNITS_SERIALID_INDEX));
		setCompanyID(c.getInt(READ_PRDTUNITS_COMPANYID_INDEX));
		setItemID(c.getInt(READ_PRDTUNITS_ITEMID_INDEX));
		setUnit(c.getString(READ_PRDTUNITS_UNIT_INDEX));
		setBarCode(c.getString(READ_PRDTUNITS_BARCODE_INDEX));
		setRatio(c.getDouble(READ_PRDTUNITS_RATIO_INDEX));
	}
}

package com.torbeno.android.tstock.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.ProcessDownloadInterface;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A lot of a product, keyed by CompanyID, ItemID and VarydimsID. TakeStockDetail.VarydimsID refers
 * to it, 0 meaning no lot. Dates are stored as sdf text; null stays null.
 */
public class Varydims extends BaseVarydims implements ProcessDownloadInterface {

	private static final long serialVersionUID = -4568310666049063829L;

	@Override
	public Varydims doInsert(LikDBAdapter mDbHelper) {
		getdb(mDbHelper);
		DatabaseUtils.InsertHelper ih = mDbHelper.getInsertHelper(getTableName());
		ih.prepareForInsert();
		// Index 1 is SerialID, left to the database; the binds follow the CREATE column order.
		int col = 2;
		ih.bind(col++, getCompanyID());
		ih.bind(col++, getItemID());
		ih.bind(col++, getVarydimsID());
		ih.bind(col++, getLotNO());
		ih.bind(col++, format(getAvlidDT()));
		ih.bind(col++, format(getManufactureDT()));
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
	public Varydims doUpdate(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_COMPANYID, getCompanyID());
		cv.put(COLUMN_NAME_ITEMID, getItemID());
		cv.put(COLUMN_NAME_VARYDIMSID, getVarydimsID());
		cv.put(COLUMN_NAME_LOTNO, getLotNO());
		cv.put(COLUMN_NAME_AVLIDDT, format(getAvlidDT()));
		cv.put(COLUMN_NAME_MANUFACTUREDT, format(getManufactureDT()));
		// Needs SerialID loaded beforehand.
		int rows = db.update(getTableName(), cv, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(rows == 0 ? -1L : rows);
		closedb(mDbHelper);
		return this;
	}

	@Override
	public Varydims doDelete(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		int rows = db.delete(getTableName(), "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(rows == 0 ? -1L : rows);
		closedb(mDbHelper);
		return this;
	}

	/**
	 * Looks up CompanyID, ItemID and VarydimsID and fills SerialID, LotNO and both dates.
	 */
	@Override
	public Varydims findByKey(LikDBAdapter mDbHelper) {
		return readOne(mDbHelper, "CompanyID=? and ItemID=? and VarydimsID=?", new String[] {
				String.valueOf(getCompanyID()), String.valueOf(getItemID()), String.valueOf(getVarydimsID()) });
	}

	@Override
	public Varydims queryBySerialID(LikDBAdapter mDbHelper) {
		return readOne(mDbHelper, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
	}

	/**
	 * Dates come as sdf text; a null or unparseable one is stored as null.
	 */
	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> map, boolean isFirst) {
		setCompanyID(Integer.parseInt(map.get("CompanyID")));
		setItemID(Integer.parseInt(map.get("ItemID")));
		setVarydimsID(Integer.parseInt(map.get("VarydimsID")));

		// Runs before the setters below, so the downloaded values replace the stored ones.
		if (!isFirst) {
			findByKey(db);
		}

		setLotNO(map.get("LotNO"));
		setAvlidDT(parse(map.get("AvlidDT")));
		setManufactureDT(parse(map.get("ManufactureDT")));

		if (isFirst || getRid() < 0) {
			doInsert(db);
		} else {
			doUpdate(db);
		}
		return getRid() >= 0;
	}

	/**
	 * The lots of the company's item, ordered by LotNO.
	 */
	public List<Varydims> queryVarydimsByItemID(LikDBAdapter mDbHelper) {
		List<Varydims> list = new ArrayList<Varydims>();
		SQLiteDatabase db = getdb(mDbHelper);
		Cursor c = newQueryBuilder().query(db, READ_VARYDIMS_PROJECTION, "CompanyID=? and ItemID=?",
				new String[] { String.valueOf(getCompanyID()), String.valueOf(getItemID()) }, null, null,
				COLUMN_NAME_LOTNO);
		while (c.moveToNext()) {
			Varydims varydims = new Varydims();
			varydims.read(c);
			varydims.setRid(0L);
			list.add(varydims);
		}
		c.close();
		closedb(mDbHelper);
		return list;
	}

	/**
	 * Looks up the lot by CompanyID, ItemID and LotNO and fills SerialID, VarydimsID and both dates.
	 * A null LotNO finds nothing.
	 */
	public Varydims queryByLotNO(LikDBAdapter mDbHelper) {
		if (getLotNO() == null) {
			setRid(-1L);
			return this;
		}
		return readOne(mDbHelper, "CompanyID=? and ItemID=? and LotNO=?",
				new String[] { String.valueOf(getCompanyID()), String.valueOf(getItemID()), getLotNO() });
	}

	private SQLiteQueryBuilder newQueryBuilder() {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		return qb;
	}

	private Varydims readOne(LikDBAdapter mDbHelper, String where, String[] args) {
		SQLiteDatabase db = getdb(mDbHelper);
		Cursor c = newQueryBuilder().query(db, READ_VARYDIMS_PROJECTION, where, args, null, null, null);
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

	private void read(Cursor c) {
		setSerialID(c.getLong(READ_VARYDIMS_SERIALID_INDEX));
		setCompanyID(c.getInt(READ_VARYDIMS_COMPANYID_INDEX));
		setItemID(c.getInt(READ_VARYDIMS_ITEMID_INDEX));
		setVarydimsID(c.getInt(READ_VARYDIMS_VARYDIMSID_INDEX));
		setLotNO(c.getString(READ_VARYDIMS_LOTNO_INDEX));
		setAvlidDT(parse(c.getString(READ_VARYDIMS_AVLIDDT_INDEX)));
		setManufactureDT(parse(c.getString(READ_VARYDIMS_MANUFACTUREDT_INDEX)));
	}

	private String format(Date date) {
		return date == null ? null : sdf.format(date);
	}

	/** Null for null or unparseable text. */
	private Date parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			return sdf.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}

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
 * Barcode of one unit of one lot of a product, keyed by CompanyID, ItemID, Unit and VarydimsID.
 * VarydimsID 0 is a unit barcode without a lot. Dates are stored as sdf text; null stays null.
 */
public class VrdmUnits extends BaseVrdmUnits implements ProcessDownloadInterface {

	private static final long serialVersionUID = -1517054447862165333L;

	@Override
	public VrdmUnits doInsert(LikDBAdapter mDbHelper) {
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
	public VrdmUnits doUpdate(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_COMPANYID, getCompanyID());
		cv.put(COLUMN_NAME_ITEMID, getItemID());
		cv.put(COLUMN_NAME_UNIT, getUnit());
		cv.put(COLUMN_NAME_BARCODE, getBarCode());
		cv.put(COLUMN_NAME_RATIO, getRatio());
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
	public VrdmUnits doDelete(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		int rows = db.delete(getTableName(), "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(rows == 0 ? -1L : rows);
		closedb(mDbHelper);
		return this;
	}

	/**
	 * Looks up CompanyID, ItemID, Unit and VarydimsID and fills the other columns. A null Unit
	 * matches a stored null.
	 */
	@Override
	public VrdmUnits findByKey(LikDBAdapter mDbHelper) {
		// A null cannot be bound as an argument.
		if (getUnit() == null) {
			return readOne(mDbHelper, "CompanyID=? and ItemID=? and Unit is null and VarydimsID=?", new String[] {
					String.valueOf(getCompanyID()), String.valueOf(getItemID()), String.valueOf(getVarydimsID()) });
		}
		return readOne(mDbHelper, "CompanyID=? and ItemID=? and Unit=? and VarydimsID=?", new String[] {
				String.valueOf(getCompanyID()), String.valueOf(getItemID()), getUnit(),
				String.valueOf(getVarydimsID()) });
	}

	@Override
	public VrdmUnits queryBySerialID(LikDBAdapter mDbHelper) {
		return readOne(mDbHelper, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
	}

	/**
	 * Dates come as sdf text; a null or unparseable one is stored as null. A missing Ratio or
	 * VarydimsID is stored as 0.
	 */
	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> map, boolean isFirst) {
		setCompanyID(Integer.parseInt(map.get("CompanyID")));
		setItemID(Integer.parseInt(map.get("ItemID")));
		setUnit(map.get("Unit"));
		String varydimsID = map.get("VarydimsID");
		setVarydimsID(varydimsID == null ? 0 : Integer.parseInt(varydimsID));

		// Runs before the setters below, so the downloaded values replace the stored ones.
		if (!isFirst) {
			findByKey(db);
		}

		setBarCode(map.get("BarCode"));
		String ratio = map.get("Ratio");
		setRatio(ratio == null ? 0d : Double.parseDouble(ratio));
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
	 * The units and lots of the company whose BarCode is exactly the one set.
	 */
	public List<VrdmUnits> getProductsByBarCode(LikDBAdapter mDbHelper) {
		List<VrdmUnits> list = new ArrayList<VrdmUnits>();
		if (getBarCode() == null) {
			return list;
		}
		SQLiteDatabase db = getdb(mDbHelper);
		Cursor c = newQueryBuilder().query(db, READ_VRDMUNITS_PROJECTION, "CompanyID=? and BarCode=?",
				new String[] { String.valueOf(getCompanyID()), getBarCode() }, null, null, COLUMN_NAME_SERIALID);
		while (c.moveToNext()) {
			VrdmUnits vrdmUnits = new VrdmUnits();
			vrdmUnits.read(c);
			vrdmUnits.setRid(0L);
			list.add(vrdmUnits);
		}
		c.close();
		closedb(mDbHelper);
		return list;
	}

	private SQLiteQueryBuilder newQueryBuilder() {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		return qb;
	}

	private VrdmUnits readOne(LikDBAdapter mDbHelper, String where, String[] args) {
		SQLiteDatabase db = getdb(mDbHelper);
		Cursor c = newQueryBuilder().query(db, READ_VRDMUNITS_PROJECTION, where, args, null, null, null);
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
		setSerialID(c.getLong(READ_VRDMUNITS_SERIALID_INDEX));
		setCompanyID(c.getInt(READ_VRDMUNITS_COMPANYID_INDEX));
		setItemID(c.getInt(READ_VRDMUNITS_ITEMID_INDEX));
		setUnit(c.getString(READ_VRDMUNITS_UNIT_INDEX));
		setBarCode(c.getString(READ_VRDMUNITS_BARCODE_INDEX));
		setRatio(c.getDouble(READ_VRDMUNITS_RATIO_INDEX));
		setVarydimsID(c.getInt(READ_VRDMUNITS_VARYDIMSID_INDEX));
		setLotNO(c.getString(READ_VRDMUNITS_LOTNO_INDEX));
		setAvlidDT(parse(c.getString(READ_VRDMUNITS_AVLIDDT_INDEX)));
		setManufactureDT(parse(c.getString(READ_VRDMUNITS_MANUFACTUREDT_INDEX)));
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

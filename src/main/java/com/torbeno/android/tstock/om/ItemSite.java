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
 * The default site of an item in a warehouse, keyed by CompanyID, WarehouseID and ItemID. Callers
 * fall back to the site numbered "0" when an item has no row.
 */
public class ItemSite extends BaseItemSite implements ProcessDownloadInterface {

	private static final long serialVersionUID = 4692520660411141497L;

	@Override
	public ItemSite doInsert(LikDBAdapter mDbHelper) {
		getdb(mDbHelper);
		DatabaseUtils.InsertHelper ih = mDbHelper.getInsertHelper(getTableName());
		ih.prepareForInsert();
		// Index 1 is SerialID, left to the database; the binds follow the CREATE column order.
		int col = 2;
		ih.bind(col++, getCompanyID());
		ih.bind(col++, getWarehouseID());
		ih.bind(col++, getItemID());
		ih.bind(col++, getSiteID());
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
	public ItemSite doUpdate(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_COMPANYID, getCompanyID());
		cv.put(COLUMN_NAME_WAREHOUSEID, getWarehouseID());
		cv.put(COLUMN_NAME_ITEMID, getItemID());
		cv.put(COLUMN_NAME_SITEID, getSiteID());
		// Needs SerialID loaded beforehand.
		int rows = db.update(getTableName(), cv, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(rows == 0 ? -1L : rows);
		closedb(mDbHelper);
		return this;
	}

	@Override
	public ItemSite doDelete(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		int rows = db.delete(getTableName(), "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(rows == 0 ? -1L : rows);
		closedb(mDbHelper);
		return this;
	}

	/**
	 * Looks up CompanyID, WarehouseID and ItemID and fills SerialID and SiteID.
	 */
	@Override
	public ItemSite findByKey(LikDBAdapter mDbHelper) {
		return readOne(mDbHelper, "CompanyID=? and WarehouseID=? and ItemID=?", new String[] {
				String.valueOf(getCompanyID()), String.valueOf(getWarehouseID()), String.valueOf(getItemID()) });
	}

	@Override
	public ItemSite queryBySerialID(LikDBAdapter mDbHelper) {
		return readOne(mDbHelper, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
	}

	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> map, boolean isFirst) {
		setCompanyID(Integer.parseInt(map.get("CompanyID")));
		setWarehouseID(Integer.parseInt(map.get("WarehouseID")));
		setItemID(Integer.parseInt(map.get("ItemID")));

		// Runs before the setter below, so the downloaded site replaces the stored one.
		if (!isFirst) {
			findByKey(db);
		}

		setSiteID(Integer.parseInt(map.get("SiteID")));

		if (isFirst || getRid() < 0) {
			doInsert(db);
		} else {
			doUpdate(db);
		}
		return getRid() >= 0;
	}

	/**
	 * The IDs of the items whose default site in the company's warehouse is SiteID.
	 */
	public List<Integer> getItemIDBySite(LikDBAdapter mDbHelper) {
		List<Integer> list = new ArrayList<Integer>();
		SQLiteDatabase db = getdb(mDbHelper);
		SQLiteQueryBuilder qb = newQueryBuilder();
		Cursor c = qb.query(db, new String[] { COLUMN_NAME_ITEMID }, "CompanyID=? and WarehouseID=? and SiteID=?",
				new String[] { String.valueOf(getCompanyID()), String.valueOf(getWarehouseID()),
						String.valueOf(getSiteID()) }, null, null, null);
		while (c.moveToNext()) {
			list.add(c.getInt(0));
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

	private ItemSite readOne(LikDBAdapter mDbHelper, String where, String[] args) {
		SQLiteDatabase db = getdb(mDbHelper);
		Cursor c = newQueryBuilder().query(db, READ_ITEMSITE_PROJECTION, where, args, null, null, null);
		if (c.moveToFirst()) {
			setSerialID(c.getLong(READ_ITEMSITE_SERIALID_INDEX));
			setCompanyID(c.getInt(READ_ITEMSITE_COMPANYID_INDEX));
			setWarehouseID(c.getInt(READ_ITEMSITE_WAREHOUSEID_INDEX));
			setItemID(c.getInt(READ_ITEMSITE_ITEMID_INDEX));
			setSiteID(c.getInt(READ_ITEMSITE_SITEID_INDEX));
			setRid(0L);
		} else {
			setRid(-1L);
		}
		c.close();
		closedb(mDbHelper);
		return this;
	}
}

/*
 * Maps one warehouse row of a SQLite table to this object and back, with the object's fields
 * serving as both query key and result. Each operation opens the database through the adapter,
 * runs one statement and returns this. It records a status in rid: non-negative means success, and
 * -1 means failure or no match. processDownload combines findByKey with doInsert or doUpdate to
 * apply one downloaded record, while the two list queries build a fresh Warehouse per row.
 */
package com.torbeno.android.tstock.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.ProcessDownloadInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Warehouse extends BaseWarehouse implements ProcessDownloadInterface {
	
	/**
	 * Binds the six data columns in table order starting at InsertHelper index 2, leaving the
	 * first column unbound; rid becomes 0 on success and is left unchanged when execute returns
	 * -1.
	 */
	@Override
	public Warehouse doInsert(LikDBAdapter likDBAdapter) {
		
		// Open
		getdb(likDBAdapter);
		
		final DatabaseUtils.InsertHelper insHelper = likDBAdapter.getInsertHelper(getTableName());
		insHelper.prepareForInsert();
		int col = 2;					// remember not start with 1
		insHelper.bind(col++, getCompanyID());	// integer
		insHelper.bind(col++, getWarehouseID());	// integer
		insHelper.bind(col++, getWarehouseNO());	// text
		insHelper.bind(col++, getWarehouseName());	// text
		insHelper.bind(col++, getWarehouseOrder());	// integer
		insHelper.bind(col++, getIsSize());		// text
		long ret = insHelper.execute();
		if (ret != -1L) {
			setRid(0L);
		}
    	
    	return this;
	}
	
	/**
	 * SerialID must already be set, for example by findByKey; rid holds the number of changed
	 * rows, or -1 when no row matched.
	 */
	@Override
	public Warehouse doUpdate(LikDBAdapter likDBAdapter) {
		// Open
		final SQLiteDatabase db = getdb(likDBAdapter);
		final ContentValues cv = new ContentValues();
		cv.put("CompanyID", getCompanyID());
		cv.put("WarehouseID", getWarehouseID());
		cv.put("WarehouseNO", getWarehouseNO());
		cv.put("WarehouseName", getWarehouseName());
		cv.put("WarehouseOrder", getWarehouseOrder());
		cv.put("IsSize", getIsSize());
		final String[] whereArgs = {String.valueOf(getSerialID())};
		final long ret = db.update(getTableName(), cv, "SerialID" + "=?", whereArgs);
		setRid(ret);
		if (ret == 0L) {
			setRid(-1L);
		}
		closedb(likDBAdapter);
		return this;
	}
	
	/**
	 * rid becomes the number of deleted rows, or -1 when no row has this SerialID.
	 */
	@Override
	public Warehouse doDelete(LikDBAdapter likDBAdapter) {
		final SQLiteDatabase db = getdb(likDBAdapter);
		final String whereClause = "SerialID" +
				"=" + getSerialID();
		if (isDebug) Log.d(TAG, whereClause);
		final int ret = db.delete(getTableName(), whereClause, null);
		setRid(ret);
		if (ret == 0) {
			setRid(-1L);
		}
		closedb(likDBAdapter);
		return this;
	}
	
	/**
	 * CompanyID and WarehouseID must be set first; rid is 0 when a row was found and -1 otherwise.
	 */
	@Override
	public Warehouse findByKey(LikDBAdapter likDBAdapter) {
		final SQLiteDatabase db = getdb(likDBAdapter);
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID" + "=" + getCompanyID());
		qb.appendWhere(" and " + "WarehouseID" + "=" + getWarehouseID());
		final Cursor cr = qb.query(
				db,
				READ_WAREHOUSE_PROJECTION,
				null,
				null,
				null,
				null,
				null);
		if(cr == null) {
			setRid(-1L);
			return this;
		} else {
			if (cr.moveToFirst()) {
				int col = 0;
				setSerialID(cr.getInt(col++));	// integer primary key
				// CompanyID and WarehouseID are the lookup key and already set
				col += 2;
				setWarehouseNO(cr.getString(col++));	// text
				setWarehouseName(cr.getString(col++));	// text
				setWarehouseOrder(cr.getInt(col++));	// integer
				setIsSize(cr.getString(col++));	// text
				setRid(0L);
			} else {
				setRid(-1L);
			}
			cr.close();
		}
		closedb(likDBAdapter);
		return this;
	}

	/**
	 * Reloads every field from the row with this SerialID; rid is 0 on a hit and -1 otherwise.
	 */
	@Override
	public Warehouse queryBySerialID(LikDBAdapter likDBAdapter) {
		final SQLiteDatabase db = getdb(likDBAdapter);
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("SerialID" + "=" + getSerialID());
		final Cursor cr = qb.query(
				db,
				READ_WAREHOUSE_PROJECTION,
				null,
				null,
				null,
				null,
				null);
		if(cr == null) {
			setRid(-1L);
			return this;
		} else {
			if (cr.moveToFirst()) {
				int col = 0;
				setSerialID(cr.getInt(col++));	// integer primary key
				setCompanyID(cr.getInt(col++));	// integer
				setWarehouseID(cr.getInt(col++));	// integer
				setWarehouseNO(cr.getString(col++));	// text
				setWarehouseName(cr.getString(col++));	// text
				setWarehouseOrder(cr.getInt(col++));	// integer
				setIsSize(cr.getString(col++));	// text
				setRid(0L);
			} else {
				setRid(-1L);
			}
			cr.close();
		}
		closedb(likDBAdapter);
		return this;
	}

	/**
	 * Values arrive as strings keyed by column name; the numeric ones go through Integer.parseInt,
	 * so a missing or non-numeric value throws NumberFormatException. Returns true when rid ends
	 * non-negative.
	 */
	@Override
	public boolean processDownload(LikDBAdapter likDBAdapter,
			Map<String, String> map, boolean isFull) {
		setCompanyID(Integer.parseInt(map.get("CompanyID")));
		setWarehouseID(Integer.parseInt(map.get("WarehouseID")));
		// An incremental download looks up the existing row first, which sets SerialID and rid;
		// the map values then overwrite the loaded fields.
		if (!isFull) {
			findByKey(likDBAdapter);
		}
		setWarehouseNO(map.get("WarehouseNO"));
		setWarehouseName(map.get("WarehouseName"));
		setWarehouseOrder(Integer.parseInt(map.get("WarehouseOrder")));
		setIsSize(map.get("IsSize"));
		// A full download always inserts; an incremental one inserts when nothing was found and
		// otherwise updates. For example, a match with SerialID 7 updates row 7, giving rid 1 and
		// a true result.
		if (isFull) {
			doInsert(likDBAdapter);
		} else {
			if (getRid() < 0L) {
				doInsert(likDBAdapter);
			} else {
				doUpdate(likDBAdapter);
			}
		}
		return getRid() >= 0L;
	}
	
	/**
	 * Returns the company's warehouses ordered by WarehouseOrder ascending, or an empty list; this
	 * object's fields stay untouched.
	 */
	public List<Warehouse> queryByCompanyID(LikDBAdapter likDBAdapter) {
		final List<Warehouse> list = new ArrayList<Warehouse>();
		final SQLiteDatabase db = getdb(likDBAdapter);
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID" + "=" + getCompanyID());
		final Cursor cr = qb.query(db, READ_WAREHOUSE_PROJECTION, null, null, null, null, "WarehouseOrder");
		if (cr.moveToFirst()) {
			do {
				int col = 0;
				final Warehouse bo = new Warehouse();
				bo.setSerialID(cr.getInt(col++));
				bo.setCompanyID(cr.getInt(col++));
				bo.setWarehouseID(cr.getInt(col++));
				bo.setWarehouseNO(cr.getString(col++));
				bo.setWarehouseName(cr.getString(col++));
				bo.setWarehouseOrder(cr.getInt(col++));
				bo.setIsSize(cr.getString(col++));
				list.add(bo);
			} while (cr.moveToNext());
		}
		cr.close();
		closedb(likDBAdapter);
		return list;
	}

	/**
	 * Matches by substring within the set CompanyID: WarehouseNO is used when non-null, else
	 * WarehouseName, and with both null every warehouse of the company is returned.
	 */
	public List<Warehouse> queryByKeyWord(LikDBAdapter likDBAdapter) {
		final List<Warehouse> list = new ArrayList<Warehouse>();
		final SQLiteDatabase db = getdb(likDBAdapter);
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID" + "=" + getCompanyID());
		if (getWarehouseNO() != null) {
			qb.appendWhere(" and " + "WarehouseNO" + " like ");
			// The pattern is added as a quoted SQL string, so quotes are escaped but % or _ in the
			// keyword still act as wildcards; keyword A1 yields '%A1%'.
			qb.appendWhereEscapeString("%" + getWarehouseNO() + "%");
		} else if (getWarehouseName() != null) {
			qb.appendWhere(" and " + "WarehouseName" + " like ");
			qb.appendWhereEscapeString("%" + getWarehouseName() + "%");
		}
		
		final Cursor cr = qb.query(db, READ_WAREHOUSE_PROJECTION, null, null, null, null, null);
		if (cr.moveToFirst()) {
			do {
				int col = 0;
				final Warehouse bo = new Warehouse();
				bo.setSerialID(cr.getInt(col++));
				bo.setCompanyID(cr.getInt(col++));
				bo.setWarehouseID(cr.getInt(col++));
				bo.setWarehouseNO(cr.getString(col++));
				bo.setWarehouseName(cr.getString(col++));
				bo.setWarehouseOrder(cr.getInt(col++));
				bo.setIsSize(cr.getString(col++));
				list.add(bo);
			} while (cr.moveToNext());
		}
		cr.close();
		closedb(likDBAdapter);
		return list;
	}
	
}
